/*
 * Pins down the small rules the screens depend on without driving any screen. These are Song
 * equality and text, the cover sample size, the blur's reach, the API's null answers, and the
 * number type of parsed configuration values.
 */
package com.zenrano.imusique;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** The rules the jobs rest on: when a song is new, how it reads, the cover's sampling and blur, the server's silences. */
public class RulesTest extends AppTestBase {

	@Test
	public void songsAreTheSameByArtistAndTitleWhateverTheirCoverAndLink() {
		Song courant = new Song("Rivage", "Marée haute", "http://a/1.png");
		courant.lien_achat = "https://music.example/?i=1";
		// Equality looks only at artist and title: a different cover and a lien_achat do not
		// matter, and an empty Song differs from a filled one.
		assertEquals(courant, new Song("Rivage", "Marée haute", null));
		assertNotEquals(courant, new Song("Rivage", "Marée basse", null));
		assertNotEquals(new Song(), new Song("Rivage", "Marée haute", null));
		assertEquals("Rivage - Marée haute", courant.toString());
		// An empty artist drops the " - " separator, and empty or missing fields give an empty
		// string.
		assertEquals("Marée haute", new Song("", "Marée haute", null).toString());
		assertEquals("", new Song("", "", "").toString());
		assertEquals("", new Song().toString());
	}

	@Test
	public void coversAreSampledDownByPowersOfTwoNoSmallerThanAsked() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.outWidth = 1200;
		options.outHeight = 1000;
		// For 1200 by 1000 into 300 by 300, halving once gives 600 by 500. Halving twice would
		// give 300 by 250, under the asked height, so the result is 2. With a height of 1200 the
		// quarter, 300 by 300, is still large enough, so 4. Asking 1000 by 1000 needs no
		// reduction, so 1.
		assertEquals(2, Utils.calculateInSampleSize(options, 300, 300));
		options.outHeight = 1200;
		assertEquals(4, Utils.calculateInSampleSize(options, 300, 300));
		assertEquals(1, Utils.calculateInSampleSize(options, 1000, 1000));
	}

	@Test
	public void blurMixesAnEdgeOverTheRadiusOnly() {
		Bitmap edge = Bitmap.createBitmap(40, 1, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 40; x++)
			edge.setPixel(x, 0, x < 20 ? Color.BLACK : Color.WHITE);
		Bitmap blurred = Blur.fastblur(app, edge, 5);
		// Pixel 14 is 6 away from the edge at 20, beyond radius 5, so it stays black; pixel 25
		// stays white for the same reason.
		assertEquals(Color.BLACK, blurred.getPixel(14, 0));
		// 6 black and 5 white pixels within 5 of it
		assertEquals(Color.rgb(115, 115, 115), blurred.getPixel(19, 0));
		assertEquals(Color.WHITE, blurred.getPixel(25, 0));
		// The source bitmap is left unchanged; fastblur gives its result in another bitmap.
		assertEquals(Color.BLACK, edge.getPixel(19, 0));
	}

	@Test
	public void theApiAnswersNullWhenTheServerHasNothingOrCannotBeReached() {
		API api = new API("com.zenrano.maradio", "42");
		Song inconnu = new Song("Personne", "Rien", null);
		assertNull(api.getPochette(inconnu, "1.0"));
		assertNull(api.getItunesLink(inconnu, "1.0"));
		// Once the server is stopped, getTitrage cannot connect and returns null instead of
		// throwing.
		server.stop();
		assertNull(api.getTitrage(Collections.singletonMap("flux_id", "1.0")));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void configurationNumbersAreDoublesAsTheScreensCastThem() {
		// Numbers from the parsed configuration come back as Double, so the second stream's id 2
		// reads as 2.0.
		Map<String, Object> flux = ((List<Map<String, Object>>) radio().get("flux")).get(1);
		assertTrue(flux.get("id") instanceof Double);
		assertEquals(2.0, (Double) flux.get("id"), 0);
	}
}
