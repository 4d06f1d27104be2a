/*
 * Extends ActusDetailsActivity to bind its intent extras and views into the inherited fields.
 * onCreate registers this activity on its own notifier, copies the extras, runs the base onCreate
 * and then sets the layout. Each setContentView overload fires onViewChanged, which looks up the
 * header, menu and web views, attaches the click handlers and finally calls initActivity.
 * IntentBuilder_ is a chainable way to put the same extra keys into an Intent and start the
 * activity from a context, a fragment or a support fragment.
 */
package com.zenrano.imusique;

import android.app.Activity;
import android.app.Fragment;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ActusDetailsActivity_
    extends ActusDetailsActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * These keys must match the strings used in injectExtras_ and in the builder setters. Renaming
     * one without the others silently leaves a field null.
     */
    public final static String RSS_CONTENU_EXTRA = "rssContenu";
    public final static String DESCRIPTION_EXTRA = "description";
    public final static String HEADER_COLOR_EXTRA = "headerColor";
    public final static String PARTAGE_EXTRA = "partage";
    public final static String HEADER_TEXT_COLOR_EXTRA = "headerTextColor";
    public final static String LINK_EXTRA = "link";
    public final static String DATE_EXTRA = "date";
    public final static String TITRE_EXTRA = "titre";
    public final static String CONTENT_EXTRA = "content";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The instance notifier is installed as current so that init_ registers this activity on
        // it. The extras are injected before super.onCreate, so the base onCreate already sees
        // them. Afterwards the previous notifier is restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This is called after the notifier is restored, but the override below notifies through
        // the instance field directly, so onViewChanged still fires.
        setContentView(R.layout.activity_actus_details);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Fills the inherited notificationManager field before the base onCreate runs.
        notificationManager = ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE));
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The notification comes after inflation so that the lookups in onViewChanged find the new
        // views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * These three factories differ only in where a later startForResult sends the request.
     */
    public static ActusDetailsActivity_ .IntentBuilder_ intent(Context context) {
        return new ActusDetailsActivity_ .IntentBuilder_(context);
    }

    public static ActusDetailsActivity_ .IntentBuilder_ intent(Fragment fragment) {
        return new ActusDetailsActivity_ .IntentBuilder_(fragment);
    }

    public static ActusDetailsActivity_ .IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new ActusDetailsActivity_ .IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any id that the current layout lacks yields null. The field is still assigned, so code
        // that uses it must allow for null.
        logo = ((ImageView) hasViews.findViewById(R.id.logo));
        header_bg = ((LinearLayout) hasViews.findViewById(R.id.header_bg));
        flux_liste = ((ListView) hasViews.findViewById(R.id.flux_liste));
        btn_retour = ((ImageButton) hasViews.findViewById(R.id.btn_retour));
        logo_menu = ((ImageView) hasViews.findViewById(R.id.logo_menu));
        header_container = ((FrameLayout) hasViews.findViewById(R.id.header_container));
        right_view = ((FrameLayout) hasViews.findViewById(R.id.right_view));
        menu_liste = ((ListView) hasViews.findViewById(R.id.menu_liste));
        content_frame = ((FrameLayout) hasViews.findViewById(R.id.content_frame));
        btn_slidingmenu = ((ImageButton) hasViews.findViewById(R.id.btn_slidingmenu));
        background_image_flux = ((RelativeLayout) hasViews.findViewById(R.id.background_image_flux));
        drawer_layout = ((DrawerLayout) hasViews.findViewById(R.id.drawer_layout));
        nomflux = ((TextView) hasViews.findViewById(R.id.nomflux));
        titre_header = ((TextView) hasViews.findViewById(R.id.titre_header));
        left_view = ((FrameLayout) hasViews.findViewById(R.id.left_view));
        background_image_menu = ((RelativeLayout) hasViews.findViewById(R.id.background_image_menu));
        webview = ((WebView) hasViews.findViewById(R.id.description));
        {
            // Each handler is attached only when its view exists in the layout. btn_retour is
            // checked through the field that was just assigned.
            View view = hasViews.findViewById(R.id.btn_flux_mini);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ActusDetailsActivity_.this.btn_flux_mini();
                    }

                }
                );
            }
        }
        {
            if (btn_retour!= null) {
                btn_retour.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ActusDetailsActivity_.this.btn_retour();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.btn_menu);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ActusDetailsActivity_.this.btn_menu();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.btn_flux);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ActusDetailsActivity_.this.btn_flux();
                    }

                }
                );
            }
        }
        // Runs last, after every field above is bound, so anything it calls can use the views.
        initActivity();
    }

    private void injectExtras_() {
        // With no extras bundle, every field keeps its previous value. A missing key likewise
        // leaves its field untouched, and a key holding a non-string value yields null from
        // getString.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("rssContenu")) {
                rssContenu = extras_.getString("rssContenu");
            }
            if (extras_.containsKey("description")) {
                description = extras_.getString("description");
            }
            if (extras_.containsKey("headerColor")) {
                headerColor = extras_.getString("headerColor");
            }
            if (extras_.containsKey("partage")) {
                partage = extras_.getString("partage");
            }
            if (extras_.containsKey("headerTextColor")) {
                headerTextColor = extras_.getString("headerTextColor");
            }
            if (extras_.containsKey("link")) {
                link = extras_.getString("link");
            }
            if (extras_.containsKey("date")) {
                date = extras_.getString("date");
            }
            if (extras_.containsKey("titre")) {
                titre = extras_.getString("titre");
            }
            if (extras_.containsKey("content")) {
                content = extras_.getString("content");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reading the extras updates the fields only. Nothing here reloads the page or rebuilds
        // the header, so the views keep showing the old article until init runs again.
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActusDetailsActivity_.IntentBuilder_>
    {

        /**
         * At most one of these is set, by the constructor that was used. Both stay null for the
         * Context constructor.
         */
        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActusDetailsActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity becomes the builder's context.
            super(fragment.getActivity(), ActusDetailsActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ActusDetailsActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * The precedence is support fragment, then framework fragment, then context. When it
         * starts from a fragment, the result comes back to that fragment's onActivityResult, not
         * to its activity's.
         */
        @Override
        public void startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode);
                } else {
                    // ActivityIntentBuilder leaves startForResult to the builder: the context
                    // starts it, for a result when it is an activity.
                    if (context instanceof Activity) {
                        ((Activity) context).startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        // A non-activity context cannot receive a result, so requestCode is unused
                        // on this path.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
        }

        /**
         * Each setter stores one string extra under the key that injectExtras_ reads back and
         * returns the builder. For example, intent(ctx).titre("A").link(url) sets both extras on a
         * single intent.
         */
        public ActusDetailsActivity_.IntentBuilder_ rssContenu(String rssContenu) {
            return super.extra("rssContenu", rssContenu);
        }

        public ActusDetailsActivity_.IntentBuilder_ description(String description) {
            return super.extra("description", description);
        }

        public ActusDetailsActivity_.IntentBuilder_ headerColor(String headerColor) {
            return super.extra("headerColor", headerColor);
        }

        public ActusDetailsActivity_.IntentBuilder_ partage(String partage) {
            return super.extra("partage", partage);
        }

        public ActusDetailsActivity_.IntentBuilder_ headerTextColor(String headerTextColor) {
            return super.extra("headerTextColor", headerTextColor);
        }

        public ActusDetailsActivity_.IntentBuilder_ link(String link) {
            return super.extra("link", link);
        }

        public ActusDetailsActivity_.IntentBuilder_ date(String date) {
            return super.extra("date", date);
        }

        public ActusDetailsActivity_.IntentBuilder_ titre(String titre) {
            return super.extra("titre", titre);
        }

        public ActusDetailsActivity_.IntentBuilder_ content(String content) {
            return super.extra("content", content);
        }

    }

}
