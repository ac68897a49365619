/*
 * Shows a screen of nine collapsible question-and-answer sections, each opened or closed by an
 * arrow button or a separate hide button. onCreate applies the preferred locale first, then sets
 * the orientation, inflates the layout, sets up the toolbar and wires all nine sections. For each
 * section, the rotation of its arrow button is the only record of whether it is open. toggleArrow
 * flips that rotation and reports the new state, and the matching toggleSectionText method then
 * expands or collapses the section. Opening a section also scrolls the shared nested scroll view
 * to it once the expand animation finishes.
 */
package com.allevia.quran.faq;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;

import com.allevia.khalifa.R;
import com.allevia.quran.Tools;
import com.allevia.quran.reading.activity.PreferenceUtil;

import java.util.Locale;

public class Faq extends AppCompatActivity {

    /**
     * Container that scrolls to a section after it opens. It is assigned at the end of
     * initComponent, but it is read only inside expand callbacks that run after a click, so it is
     * always set by then.
     */
    public NestedScrollView nested_scroll_view;

    /**
     * Content panes for the nine answers. Each starts GONE, which matches its arrow starting at
     * rotation 0, the value toggleArrow reads as closed.
     */
    public View lyt_expand_text1, lyt_expand_text2,lyt_expand_text3, lyt_expand_text4, lyt_expand_text5,lyt_expand_text6, lyt_expand_text7, lyt_expand_text8,lyt_expand_text9;

    /**
     * Arrow buttons whose rotation (0 closed, 180 open) holds each section's open state; both
     * buttons of a section act on this one.
     */
    public ImageButton bt_toggle_text1,bt_toggle_text2, bt_toggle_text3, bt_toggle_text4,bt_toggle_text5, bt_toggle_text6, bt_toggle_text7,bt_toggle_text8, bt_toggle_text9;

    /**
     * Hide buttons keep no state of their own; their listeners pass the matching arrow button to
     * the toggle method.
     */
    public Button bt_hide_text1,bt_hide_text2, bt_hide_text3, bt_hide_text4,bt_hide_text5, bt_hide_text6, bt_hide_text7, bt_hide_text8, bt_hide_text9;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView so the inflated layout already uses the
        // chosen locale and text direction. Passing true makes it fall back to the system locale
        // when Arabic is not preferred.
        refreshLocale(this, true);
        super.onCreate(savedInstanceState);
        try {
            // Only on Android 8.0 (API 26) is the orientation left unspecified; every other
            // version is locked to portrait. Any exception from the request is swallowed so
            // activity creation continues.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }catch (Exception e){}
        // Must come before initToolbar and initComponent, because both look up views that exist
        // only in this layout.
        setContentView(R.layout.activity_faq);
        initToolbar();
        initComponent();
    }

    public final void initToolbar() {
        Toolbar toolbar=findViewById(R.id.faq_toolbar);
        setSupportActionBar(toolbar);
        // Safe to dereference because setSupportActionBar was just given a toolbar. The up arrow
        // sends android.R.id.home, which onOptionsItemSelected handles.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    /**
     * Wires the nine sections, each in the same block of steps: find the arrow, hide button and
     * pane, hide the pane, then route both buttons to the same toggle method.
     */
    public final void initComponent() {

        bt_toggle_text1 = findViewById(R.id.bt_toggle_text1);
        bt_hide_text1 = findViewById(R.id.bt_hide_text1);
        lyt_expand_text1 = findViewById(R.id.lyt_expand_text1);
        // Forces the closed starting state, whatever the layout says, so the pane matches the
        // arrow's initial rotation of 0.
        lyt_expand_text1.setVisibility(View.GONE);
        bt_toggle_text1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSectionText1(bt_toggle_text1);
            }
        });
        // The hide button passes bt_toggle_text1 rather than itself, so the arrow's rotation stays
        // the single state for this section. Pressing hide on a closed section therefore opens it.
        bt_hide_text1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSectionText1(bt_toggle_text1);
            }
        });

        bt_toggle_text2 = findViewById(R.id.bt_toggle_text2);
        bt_hide_text2 = findViewById(R.id.bt_hide_text2);
        lyt_expand_text2 = findViewById(R.id.lyt_expand_text2);
        lyt_expand_text2.setVisibility(View.GONE);
        bt_toggle_text2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSectionText2(bt_toggle_text2);
            }
        });
        bt_hide_text2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSectionText2(bt_toggle_text2);
            }
        });

        bt_toggle_text3 = findViewById(R.id.bt_toggle_text3);
        bt_hide_text3 = findViewById(R.id.bt_hide_text3);
        lyt_expand_text3 = findViewById(R.id.lyt_expand_text3);
        lyt_expand_text3.setVisibility(View.GONE);
        bt_toggle_text3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSectionText3(bt_toggle_text3);
            }
        });
        bt_hide_text3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSectionText3(bt_toggle_text3);
            }
        });

        bt_toggle_text4 = findViewById(R.id.bt_toggle_text4);
        bt_hide_text4 = findViewById(R.id.bt_hide_text4);
        lyt_expand_text4 = findViewById(R.id.lyt_expand_text4);
        lyt_expand_text4.setVisibility(View.GONE);
        bt_toggle_text4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSectionText4(bt_toggle_text4);
            }
        });
        bt_hide_text4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSectionText4(bt_toggle_text4);
            }
        });

        bt_toggle_text5 = findViewById(R.id.bt_toggle_text5);
        bt_hide_text5 = findViewById(R.id.bt_hide_text5);
        lyt_expand_text5 = findViewById(R.id.lyt_expand_text5);
        lyt_expand_text5.setVisibility(View.GONE);
        bt_toggle_text5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSectionText5(bt_toggle_text5);
            }
        });
        bt_hide_text5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSectionText5(bt_toggle_text5);
            }
        });

        bt_toggle_text6 = findViewById(R.id.bt_toggle_text6);
        bt_hide_text6 = findViewById(R.id.bt_hide_text6);
        lyt_expand_text6 = findViewById(R.id.lyt_expand_text6);
        lyt_expand_text6.setVisibility(View.GONE);
        bt_toggle_text6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSectionText6(bt_toggle_text6);
            }
        });
        bt_hide_text6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSectionText6(bt_toggle_text6);
            }
        });

        bt_toggle_text7 = findViewById(R.id.bt_toggle_text7);
        bt_hide_text7 = findViewById(R.id.bt_hide_text7);
        lyt_expand_text7 = findViewById(R.id.lyt_expand_text7);
        lyt_expand_text7.setVisibility(View.GONE);
        bt_toggle_text7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSectionText7(bt_toggle_text7);
            }
        });
        bt_hide_text7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSectionText7(bt_toggle_text7);
            }
        });

        bt_toggle_text8 = findViewById(R.id.bt_toggle_text8);
        bt_hide_text8 = findViewById(R.id.bt_hide_text8);
        lyt_expand_text8 = findViewById(R.id.lyt_expand_text8);
        lyt_expand_text8.setVisibility(View.GONE);
        bt_toggle_text8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSectionText8(bt_toggle_text8);
            }
        });
        bt_hide_text8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSectionText8(bt_toggle_text8);
            }
        });


        bt_toggle_text9 = findViewById(R.id.bt_toggle_text9);
        bt_hide_text9 = findViewById(R.id.bt_hide_text9);
        lyt_expand_text9 = findViewById(R.id.lyt_expand_text9);
        lyt_expand_text9.setVisibility(View.GONE);
        bt_toggle_text9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSectionText9(bt_toggle_text9);
            }
        });
        bt_hide_text9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSectionText9(bt_toggle_text9);
           }

       });
        // Looked up last; the ordering does not matter because only click callbacks use it.
        nested_scroll_view = findViewById(R.id.nested_scroll_view);
    }

   
    /**
     * Flips the arrow first and uses its new state. On open, the pane expands and the view then
     * scrolls to it; on close, it only collapses, with no scroll. The other eight toggle methods
     * follow the same steps for their own pane.
     */
    public final void toggleSectionText1(View v) {
        boolean show = toggleArrow(v);
        if (show) {
            ViewAnimation.expand(lyt_expand_text1, new ViewAnimation.AnimListener() {
                @Override
                public void onFinish() {
                    // Called from the expand listener's onFinish, so the scroll happens after the
                    // expand animation reports it is done rather than at its start.
                    Tools.nestedScrollTo(nested_scroll_view, lyt_expand_text1);
                }
            });
        } else {
            ViewAnimation.collapse(lyt_expand_text1);
        }
    }
    
    public final void toggleSectionText2(View v) {
        boolean show = toggleArrow(v);
        if (show) {
            ViewAnimation.expand(lyt_expand_text2, new ViewAnimation.AnimListener() {
                @Override
                public void onFinish() {
                    Tools.nestedScrollTo(nested_scroll_view, lyt_expand_text2);
                }
            });
        } else {
            ViewAnimation.collapse(lyt_expand_text2);
        }
    }

    public final void toggleSectionText4(View v) {
        boolean show = toggleArrow(v);
        if (show) {
            ViewAnimation.expand(lyt_expand_text4, new ViewAnimation.AnimListener() {
                @Override
                public void onFinish() {
                    Tools.nestedScrollTo(nested_scroll_view, lyt_expand_text4);
                }
            });
        } else {
            ViewAnimation.collapse(lyt_expand_text4);
        }
    }

    public final void toggleSectionText5(View v) {
        boolean show = toggleArrow(v);
        if (show) {
            ViewAnimation.expand(lyt_expand_text5, new ViewAnimation.AnimListener() {
                @Override
                public void onFinish() {
                    Tools.nestedScrollTo(nested_scroll_view, lyt_expand_text5);
                }
            });
        } else {
            ViewAnimation.collapse(lyt_expand_text5);
        }
    }

    public final void toggleSectionText6(View v) {
        boolean show = toggleArrow(v);
        if (show) {
            ViewAnimation.expand(lyt_expand_text6, new ViewAnimation.AnimListener() {
                @Override
                public void onFinish() {
                    Tools.nestedScrollTo(nested_scroll_view, lyt_expand_text6);
                }
            });
        } else {
            ViewAnimation.collapse(lyt_expand_text6);
        }
    }

    public final void toggleSectionText8(View v) {
        boolean show = toggleArrow(v);
        if (show) {
            ViewAnimation.expand(lyt_expand_text8, new ViewAnimation.AnimListener() {
                @Override
                public void onFinish() {
                    Tools.nestedScrollTo(nested_scroll_view, lyt_expand_text8);
                }
            });
        } else {
            ViewAnimation.collapse(lyt_expand_text8);
        }
    }

    public final void toggleSectionText7(View v) {
        boolean show = toggleArrow(v);
        if (show) {
            ViewAnimation.expand(lyt_expand_text7, new ViewAnimation.AnimListener() {
                @Override
                public void onFinish() {
                    Tools.nestedScrollTo(nested_scroll_view, lyt_expand_text7);
                }
            });
        } else {
            ViewAnimation.collapse(lyt_expand_text7);
        }
    }

    public final void toggleSectionText3(View v) {
        boolean show = toggleArrow(v);
        if (show) {
            ViewAnimation.expand(lyt_expand_text3, new ViewAnimation.AnimListener() {
                @Override
                public void onFinish() {
                    Tools.nestedScrollTo(nested_scroll_view, lyt_expand_text3);
                }
            });
        } else {
            ViewAnimation.collapse(lyt_expand_text3);
        }
    }

    public final void toggleSectionText9(View v) {
        boolean show = toggleArrow(v);
        if (show) {
            ViewAnimation.expand(lyt_expand_text9, new ViewAnimation.AnimListener() {
                @Override
                public void onFinish() {
                    Tools.nestedScrollTo(nested_scroll_view, lyt_expand_text9);
                }
            });
        } else {
            ViewAnimation.collapse(lyt_expand_text9);
        }
    }

    /**
     * Decides from the current rotation, not the rotation the animation is heading for. A first
     * click at 0 starts a 200 ms turn to 180 and returns true, meaning open. A second click about
     * 100 ms later sees roughly 90, which is non-zero, so it turns back to 0 and returns false,
     * meaning close.
     */
    public boolean toggleArrow(View view) {
        if (view.getRotation() == 0) {
            // animate() returns at once; the rotation keeps changing over the next 200 ms while
            // the caller begins its expand.
            view.animate().setDuration(200).rotation(180);
            return true;
        } else {
            view.animate().setDuration(200).rotation(0);
            return false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The toolbar's up arrow closes this screen. The item is still passed to super, and
        // super's result is returned for every item.
        if(item.getItemId()==android.R.id.home)
        finish();
        return super.onOptionsItemSelected(item);
    }

    // Applies Arabic when preferred; otherwise the system locale, if asked for.
    public final void refreshLocale(Context context, boolean asSystemLocale) {
        Locale locale;
        // Turns the stored boolean into "ar" or null. The equals call below is false for null, so
        // this works as a plain true or false check. The preference is read through this activity,
        // not through the context parameter.
        String arabicPref = PreferenceUtil.getArabicPref(this) ? "ar" : null;
        if ("ar".equals(arabicPref)) {
            locale = new Locale("ar");
        } else {
            // With no Arabic preference and no request for the system locale, it returns early and
            // leaves every configuration as it is.
            if (!asSystemLocale) {
                return;
            }
            // Resources.getSystem() gives the device-wide configuration, not this app's, so this
            // locale is the device one even after Arabic was applied earlier.
            locale = Resources.getSystem().getConfiguration().locale;
        }

        // Updates the given context first. The application context is also updated so strings
        // loaded through it match, and it is skipped when it is the same object, to avoid a second
        // update.
        updateLocale(context, locale);
        Context appContext = context.getApplicationContext();
        if (context != appContext) {
            updateLocale(appContext, locale);
        }
    }

    /**
     * Changes the configuration object taken from the context's resources and applies it with
     * updateConfiguration. Setting the layout direction from the locale gives right-to-left layout
     * for Arabic and the locale's own direction otherwise.
     */
    public final void updateLocale(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.locale = locale;
        config.setLayoutDirection(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

}
