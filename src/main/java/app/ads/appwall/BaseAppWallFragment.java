/*
 * Shows a scrolling list of app ads, loads more pages when the user reaches the bottom, and sends
 * each ad click either to the installed app or through a market jump. onCreateView builds the
 * views, then wires the list to an AdGridLayout tracker and a WallAdapter, then asks
 * AppWallManager for ads. The load callbacks onLoadStart, onLoadFinished and onLoadError switch
 * the cover and retry layouts and rebuild the list. A click builds a JSON click report and starts
 * a MarketJumpTask; onSuccess or onFail then hides the cover and sends the report. Subclasses must
 * set owner and adType in onCreate, because the requests and stats gates read both.
 */
package app.ads.appwall;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import nativesdk.ad.appwall.widget.AdItemView;
import nativesdk.ad.common.util.AdLog;
import nativesdk.ad.common.util.AdUtils;
import nativesdk.ad.common.util2.AppConfig;
import nativesdk.ad.common.util2.GooglePlayUtils;
import nativesdk.ad.common.util2.ResourceIdLookup;
import nativesdk.ad.common.util2.ResourceReflect;
import nativesdk.ad.common.util2.SdkPreferences;
import nativesdk.ad.common.jump.AdConfig2;
import nativesdk.ad.common.jump.JumpListener;
import nativesdk.ad.common.jump.MarketJumpTask;
import nativesdk.ad.common.model.AdInfo;
import nativesdk.ad.common.model.CacheStore;
import nativesdk.ad.common.modules.activityad.ActivityAdFragment;
import nativesdk.ad.common.modules.activityad.listener.AdPageListener;
import nativesdk.ad.common.redirect.GpReportTask;
import nativesdk.ad.common.redirect.ResultReport;
import nativesdk.ad.common.stats.StatsCollector;

public abstract class BaseAppWallFragment extends ActivityAdFragment
		implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
		JumpListener , AdPageListener{

    /** Root view of AppWall fragment, can be LinearLayout */
	protected View rootView;
    /** Layout contains background view */
	protected RelativeLayout backgroundLayout;
    /** Listview for show apps */
	protected ListView listView;
    /** Loading more footer */
	protected View loadingFooter;
    /** Cover layer shown over the list */
	protected RelativeLayout coverLayout;
    /** Contains layout or other content, and set disabled when retry shows */
	protected LinearLayout contentLayout;

    /** Layout show when load appwall fail */
	protected RelativeLayout retryLayout;
    /** Retry button */
	protected Button retryButton;
    /** All ads */
	protected List<AdInfo> ads = new ArrayList<AdInfo>();
    /** Last clicked ad */
	protected AdInfo clickedAd;
    /** True when cover layout is showing */
	protected boolean coverVisible = false;
    /** True when cover layout was shown in pressed mode */
	protected boolean coverPressed = false;

	/**
	 * Set in refreshAdList from tracker.getLayoutMode(), not from the list size. It is passed into
	 * every page key and into impression tracking.
	 */
	protected int adCount;
    /** Start ad offset of this page */
	protected int adOffset;
    /** Current listview scrolling state */
	protected int scrollState = 0;
    /** First visible item of listview when scroll */
	protected int firstVisible;
    /** Visible count when scroll */
	protected int visibleCount;
    /** Total item count when scroll */
	protected int totalCount;
    /** True if listview scrolled to bottom */
	protected boolean atBottom = false;
    /** True if loading more apps */
	protected boolean loadingMore = false;



	/**
	 * Created in setupListView. It is handed the ad list in refreshAdList and asked to re-check
	 * impressions on scroll and on resume.
	 */
	protected AdGridLayout tracker;
	protected WallAdapter adapter;
	/**
	 * Delayed resume tasks are posted here, and onDestroyView clears them all so none runs against
	 * a released view.
	 */
	protected Handler handler = new Handler();

	/**
	 * Static, so it is shared by every app wall fragment. handleAdClick sets it, and
	 * NativeAppWallFragment reads it into its impression report and clears it on pause.
	 */
	protected static boolean jumpClicked = false;

	/**
	 * Subclasses assign themselves here in onCreate. AdUtils.getAdSourceType(owner) uses it to
	 * decide whether this page's stats and impressions are tracked.
	 */
	protected BaseAppWallFragment owner;

	/**
	 * Built once per click and completed with the jump results in onSuccess or onFail. It is then
	 * set to null, so a click is reported at most once.
	 */
	private JsonObject clickReport;
	protected MarketJumpTask jumpTask;
	/**
	 * The difference between the end and start times becomes the "jt" field. For example, a jump
	 * started at 1000 ms and ended at 1750 ms reports 750.
	 */
	private long jumpStartTime = 0;
	private long jumpEndTime = 0;

	/** True if open market with fallback url */
	protected boolean usingFallbackUrl = false;

	/**
	 * Posted 300 ms after resume, which gives the list time to lay out before visible rows are
	 * checked for impressions.
	 */
	protected Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			if (tracker != null) {
				tracker.checkImpressions();
			}
		}
	};
	/** Page count , start from 1 */
	protected static int pageCounter = 1;

	/**
	 * Set by subclasses (1 or 3). It selects which ads the manager loads and returns in requestAds
	 * and reloadAds.
	 */
	protected int adType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * The order matters. setupViews creates the list and footer that setupListView configures, and
	 * requestAds runs last so the adapter and tracker exist before any load callback arrives.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setupViews(getActivity().getApplicationContext());
		setupListView(getActivity().getApplicationContext());
		requestAds(getActivity().getApplicationContext(), false, false, true);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {

		// For source type 1, the stats start time is reset on every resume.
		if (app.ads.appwall.AdUtils.getAdSourceType(owner) == 1) {
			StatsCollector.getInstance().setStartTime(System.currentTimeMillis());
		}

		// The impression work runs only when the collector's current source type matches this
		// page, or when the wall runs in fragment mode.
		if (StatsCollector.getInstance().getSourceType() == app.ads.appwall.AdUtils
				.getAdSourceType(owner)
				|| (getActivity() != null && app.ads.appwall.AdUtils.isFragmentMode(getActivity()
						.getApplicationContext()))) {
			handler.postDelayed(refreshTask, 300);
			app.ads.appwall.AdUtils.trackImpressions(listView, ads, app.ads.appwall.AdUtils.getAdSourceType(owner),
					adCount, scrollState, firstVisible, visibleCount, totalCount);

			// After 100 ms, an empty list with no cover means nothing is loaded or loading. In
			// that case the retry layout is shown and a local (cached) load is requested without a
			// progress indicator.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						if (getActivity() == null || getActivity().isFinishing()) {
							return;
						}
						if (ads != null && ads.size() == 0 && coverVisible == false) {
							showRetry();
							requestAds(getActivity().getApplicationContext(), true,
									false, false);
						}
					}
					catch (Exception e) {
					}
				}
			}, 100);
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public boolean handleBackPressed() {
		// Only a cover shown for a click is closed by back. The method returns false after closing
		// it and true in every other case.
		if (coverVisible && coverPressed) {
			hideCover(true);
			return false;
		}
		return true;
	}

	@Override
	public void onDestroyView() {
		// Passing null removes every pending runnable, including refreshTask and the delayed
		// empty-list check.
		handler.removeCallbacksAndMessages(null);
		// Cancels any running jump task and unregisters this listener from the manager before the
		// view goes away.
		if (jumpTask != null) {
			jumpTask.cancel();
		}
		if (getActivity() != null) {
			AppWallManager.getInstance(getActivity().getApplicationContext())
					.removeListener(this);
		}
		super.onDestroyView();
	}


	/**
	 * Hands the current ads to the tracker, then reads the layout mode and header offset back from
	 * it. adOffset makes the adapter skip the first adOffset ads. For example, with 10 ads and an
	 * offset of 3, the list shows 7 rows and row 0 is ads[3].
	 */
	protected void refreshAdList() {
		if (getActivity() == null || ads == null) {
			return;
		}
		tracker.setAds(ads);
		adCount = tracker.getLayoutMode();
		adOffset = tracker.getHeaderOffset();
		adapter.notifyDataSetChanged();
	}

	public int getAdCount() {
		return adCount;
	}


	/**
     * Setup view here.
     * <p> This function creates the following instance: 1, Base layout(Linear layout)
     * {@link #rootView} 2, Background layout{@link #backgroundLayout} 3, Listview
     * {@link #listView} 4, Footer view {@link #loadingFooter} 5, Cover layout{@link #coverLayout}
     * 6, Retry layout{@link #retryLayout}
     *
     * @param context Application's context
     */
	protected void setupViews(final Context context) {
		// Builds the hierarchy contentLayout > backgroundLayout > (listView, retryLayout), with
		// the footer attached to the list. The cover is inflated here but attached only when
		// shown. Layouts, drawables and ids are looked up by name within the given resource
		// packages.
		if (context == null) {
			return;
		}

		// root layout
		contentLayout = new LinearLayout(context);
		contentLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		rootView = contentLayout;

		// background
		backgroundLayout = new RelativeLayout(context);
		backgroundLayout.setBackgroundColor(SdkPreferences.getMarketStyle(context,
				"wall_background_color"));
		backgroundLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		contentLayout.addView(backgroundLayout);

		// listview
		listView = new ListView(context);
		ResourceReflect.setScrollBarThumbDrawable(
				listView,
				ResourceIdLookup.getDrawableId(context, "anative_scrollbar_vertical_thumb",
						"nativesdk.ad.aw"), context);
		backgroundLayout.addView(listView);

		// loading more footer
		loadingFooter = View.inflate(context, ResourceIdLookup.getLayoutId(context,
				"anative_loading_more", "nativesdk.ad.aw"), null);
		ProgressBar progressBar = ((ProgressBar) loadingFooter
				.findViewById(ResourceIdLookup.getViewId(context,
						"anative_load_more_progressbar", "nativesdk.ad.aw")));
		// Tints the footer's spinner grey.
		progressBar.getIndeterminateDrawable().setColorFilter(0xFF888888,
				PorterDuff.Mode.SRC_IN);
		loadingFooter.setVisibility(View.GONE);
		// The footer is added as non-selectable, so it does not act as a clickable list item.
		listView.addFooterView(loadingFooter, null, false);

		// cover layout
		createCoverLayout();

		// retry layout
		retryLayout = (RelativeLayout) LayoutInflater.from(context).inflate(
				ResourceIdLookup.getLayoutId(context, "anative_retry_load_layout",
						"nativesdk.ad.aw"), null);
		// Added after the list inside the RelativeLayout, so when visible it is drawn above the
		// list.
		backgroundLayout.addView(retryLayout, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		retryLayout.setVisibility(View.GONE);
		retryButton = (Button) retryLayout.findViewById(ResourceIdLookup.getViewId(
				context, "anative_retry_bt", "nativesdk.ad.aw"));
		// setAllCaps exists only from API level 14, hence the version check.
		if (Build.VERSION.SDK_INT >= 14) {
			retryButton.setAllCaps(false);
		}
		// Retry asks for locally available ads, with no progress indicator and no paging.
		retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestAds(context, true, false, false);
			}
		});
	}


    /**
     * Create cover layout; it is attached later when the cover shows.
     */
	private void createCoverLayout() {
		// The cover fills and centres in its parent. Unlike the other views, it is inflated with
		// the activity rather than the application context.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);

		coverLayout = (RelativeLayout) View.inflate(getActivity(),
				ResourceIdLookup.getLayoutId(getActivity(), "anative_appwall_cover",
						"nativesdk.ad.aw"), null);
		coverLayout.setLayoutParams(params);
		coverLayout.setClickable(true);
		// A cover shown for a click closes on the first ACTION_DOWN. Returning false lets the
		// clickable cover's own touch handling still take the event, so touches do not reach the
		// views beneath it.
		coverLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (coverVisible && coverPressed) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						hideCover(true);
					}
				}
				return false;
			}
		});
	}


    /**
     * Setup list view here: listeners, {@link #tracker} and {@link #adapter}.
     */
    protected void setupListView(Context context) {
		if (context == null) {
			return;
		}

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		listView.setOnScrollListener(this);
		// A cache colour hint of 0 keeps rows transparent while scrolling, so the background
		// colour shows through.
		listView.setCacheColorHint(0);
		listView.setLayoutParams(params);
		listView.setOnItemClickListener(this);
		listView.setDivider(null);
        listView.setHeaderDividersEnabled(false);

        // The tracker is given this fragment and the list, so it can read the list's layout and
        // report back through the fragment.
        tracker = new AdGridLayout(context, this, listView);
		adapter = new WallAdapter(context);
		listView.setAdapter(adapter);
	}

	/**
	 * Exposes ads shifted by adOffset. getCount and getItem both read the ads field directly, so
	 * replacing that list and notifying is enough to refresh the rows.
	 */
	protected class WallAdapter extends BaseAdapter {

		public Context context;

		public WallAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return ads.size() - adOffset;
		}

		@Override
		public Object getItem(int position) {
			return ads.get(position + adOffset);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		@SuppressLint("DefaultLocale")
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are always AdItemView instances, so a recycled convertView can be reused and
			// refilled with a new ad.
			if (convertView == null) {
				convertView = new AdItemView(getActivity().getApplicationContext());
			}
			AdInfo ad = (AdInfo) getItem(position);
			((AdItemView) convertView).setAdInfo(ad);

			// Behind the same source or fragment-mode gate as onResume. Each row gets the id
			// absolute index + 1; for example, row 0 with an offset of 2 gets id 3. That id goes
			// into the page key of the impression.
			if (StatsCollector.getInstance().getSourceType() == app.ads.appwall.AdUtils
					.getAdSourceType(owner)
					|| (getActivity() != null && app.ads.appwall.AdUtils.isFragmentMode(getActivity()
							.getApplicationContext()))) {
				convertView.setId(position + 1 + adOffset);
				StatsCollector.getInstance().trackImpression(
						ad.id,
						"apx",
						AdUtils.buildPageKey(app.ads.appwall.AdUtils.getAdSourceType(owner), adCount,
								convertView.getId()));
			}
			return convertView;
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, final View view, int position,
			long itemid) {

        // Position 0 is ignored.
        if(position<=0){
            return;
        }
		// Maps the list position to an ad index as position + adOffset − header count. For
		// example, position 2, offset 3 and one header give ads[4]. With a single header,
		// newPosition equals the id getView gave the same row, so click and impression page keys
		// match.
		final int newPosition = position + adOffset;
		int relativePosition = newPosition - listView.getHeaderViewsCount();

		if (relativePosition < 0) {
			return;
		}
		if (relativePosition >= ads.size()) {
			return;
		}

		AdInfo ad = ads.get(newPosition - listView.getHeaderViewsCount());
		String pageKey = AdUtils.buildPageKey(app.ads.appwall.AdUtils.getAdSourceType(owner),
				adCount, newPosition);
		handleAdClick(ad, pageKey, "apx");
	}

    /**
     * Remove loading more footer, set {@link #loadingMore} to false
     */
    protected void hideLoadingMore() {
        // Only acts while a load-more is in progress, so repeated calls are harmless.
        if(loadingMore) {
            loadingFooter.setVisibility(View.GONE);
            loadingMore = false;
        }

    }

	public void requestAds(final Context context, boolean local,
			boolean more, boolean showProg) {
		if (context == null) {
			return;
		}

		// For load-more, the ids of the manager's mode-1 ads are joined as the ignore list, for
		// example "a,b,c" with the trailing comma removed. pageCounter is then advanced, and page
		// n is requested in mode 1 using the activity's context. Any Exception or Error raised
		// here is swallowed.
		if (more) {
			List<AdInfo> currentAds = AppWallManager.getInstance(
					context.getApplicationContext()).getAdsByMode(1);
			StringBuilder ignores = new StringBuilder();
			try {
				if (currentAds != null) {
					for (AdInfo ad : currentAds) {
						ignores.append(ad.id).append(",");
					}
					if (ignores.length() > 0) {
						ignores.deleteCharAt(ignores.length() - 1);
					}
				}

				pageCounter++;
				AppWallManager.getInstance(getActivity().getApplicationContext())
						.loadAppWallWithOptions(this, local, 1,
								pageCounter, ignores.toString(), showProg, null, 1);
			} catch (Exception e) {
			} catch (Error e) {
			}
		} else {
			// A fresh request starts paging over at page 1 of adType with an empty ignore list.
			pageCounter = 1;
			AppWallManager.getInstance(context.getApplicationContext()).loadAppWallWithOptions(this, local,
					adType, 1, "",
					showProg, null, 1);
		}
	}

	public void loadMoreAds() {
		requestAds(this.getActivity().getApplicationContext(), true, true, false);
	}

	@Override
	public void onScrollStateChanged(AbsListView absListView, int state) {
		// This is where a load-more is triggered, using atBottom as computed by onScroll.
		// loadingMore is set before the footer shows and the load starts, so later scroll events
		// cannot start a second load.
		scrollState = state;

		if (tracker != null) {
			tracker.checkImpressions();
		}

		if (atBottom && !loadingMore) {
			loadingMore = true;
			loadingFooter.setVisibility(View.VISIBLE);
			loadMoreAds();
		}
	}

	@Override
	public void onScroll(AbsListView absListView, int firstVisible,
			int visibleCount, int totalCount) {
		// These values are kept for the impression tracking done in onResume.
		this.firstVisible = firstVisible;
		this.visibleCount = visibleCount;
		this.totalCount = totalCount;

		// While loading more, atBottom and the content's enabled state are left unchanged.
		if (loadingMore) {
			return;
		}

		boolean touchableLayout = false;
		// The list counts as at the bottom when the last item is visible (for example 5 + 6 ==
		// 11), the footer reaches the list's height, and the retry layout is hidden.
		if (firstVisible + visibleCount == totalCount
				&& loadingFooter.getBottom() >= listView.getHeight()
				&& retryLayout.isShown() == false) {
			atBottom = true;
        } else {
            atBottom = false;
        }
        // The content layout is enabled only when the first row sits exactly at the top, with no
        // cover and no retry showing.
        if (listView != null && listView.getChildCount() > 0) {
            boolean firstItemVisible = (listView.getFirstVisiblePosition() == 0);
            boolean topOfFirstItemVisible = (listView.getChildAt(0).getTop() == 0);
            boolean onTopOfList = firstItemVisible && topOfFirstItemVisible;
            if (onTopOfList && coverVisible == false && retryLayout.isShown() == false) {
                touchableLayout = true;
            }
        }

        contentLayout.setEnabled(touchableLayout);
	}

	@Override
	public void onLoadError(Error errorCode) {

		AdLog.debug("onLoadAdFail");

		if (getActivity() == null) {
			return;
		}

		// The network-unavailable toast appears only behind the source or fragment-mode gate.
		// reloadAds still runs, so the view reflects whatever the manager holds.
		if (StatsCollector.getInstance().getSourceType() == app.ads.appwall.AdUtils
				.getAdSourceType(owner)
				|| app.ads.appwall.AdUtils.isFragmentMode(getActivity().getApplicationContext())) {
			if (!AdUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
				Toast.makeText(getActivity().getApplicationContext(),
						"Network unavailable", Toast.LENGTH_SHORT).show();
			}
		}

		reloadAds();
	}

	protected void reloadAds() {
		if (getActivity() == null) {
			return;
		}

		// Replaces the ads field with the manager's list for adType, then notifies the adapter.
		ads = AppWallManager.getInstance(getActivity().getApplicationContext())
				.getAdsByMode(adType);
		adapter.notifyDataSetChanged();

        // The cover is kept during load-more, because the footer already shows progress there.
        if (!loadingMore) {
            hideCover(false);
        }

        // Retry is shown for a null or empty list and hidden otherwise. The footer is hidden only
        // after the list has been refreshed.
        if (ads == null || ads.size() == 0) {
            showRetry();
        } else {
            hideRetry();
        }

		refreshAdList();

		hideLoadingMore();
	}

    @Override
    public void onLoadFinished() {
        reloadAds();
    }

    @Override
    public void onLoadStart() {
        // During load-more the footer shows progress, so no cover is shown.
        if(loadingMore) {
            return;
        }
        showCover(false);
    }

    /**
     * Show cover layout
     * <p>This fuction sets the cover's background color based on {@code pressed} and
     * attaches the cover to the view hierarchy. Once cover is added, coverVisible will be
     * set to {@code true}, so during showing cover process, it will only apply once.
     * @param pressed True when the cover is shown for a click, otherwise false.
     */
    protected void showCover(boolean pressed) {
        // coverPressed records which parent the cover was added to. For a pressed cover outside
        // fragment mode, that parent is the window's decor view, so the cover spans the whole
        // screen. hideCover relies on coverPressed to remove the cover from the same parent.
        if (!coverVisible) {
            if(pressed) {
                coverLayout.setBackgroundColor(SdkPreferences.getMarketStyle(getActivity().getApplicationContext(), "ad_click_cover_layer_trans_background"));
                coverPressed = true;
            } else {
                coverLayout.setBackgroundColor(getActivity().getResources().getColor(ResourceIdLookup
                        .getColorId(getActivity(), "anative_appwall_cover_layer_transparent_background", "nativesdk.ad.common")));
                coverPressed = false;
            }
            coverVisible = true;

            if(pressed) {
                if (app.ads.appwall.AdUtils.isFragmentMode(getActivity().getApplicationContext())) {
                    AdUtils.bringViewToFront(getActivity(), backgroundLayout, coverLayout);
                } else {
                    AdUtils.bringViewToFront(getActivity(), (ViewGroup)getActivity().getWindow().getDecorView(), coverLayout);
                }
            } else {
                AdUtils.bringViewToFront(getActivity(), backgroundLayout, coverLayout);
            }

            // Keeps the retry layout and the cover from showing at the same time.
            hideRetry();
        }
    }

    /**
     * Hide cover layout
     * <p>This method is called e.g. when the user touches the pressed cover, when a jump
     * finishes, or when ads are reloaded.
     * @param pressed True if user click on the cover layer, otherwise it set false at auto
     * hide mode
     */
    protected void hideCover(boolean pressed) {
        // Removes the cover from the parent showCover chose, using coverPressed and fragment mode.
        // Both flags are cleared before retry may be shown for an empty list.
        if (coverVisible) {
            if(coverPressed && !app.ads.appwall.AdUtils.isFragmentMode(getActivity().getApplicationContext())) {
                AdUtils.removeViewFrom(getActivity(), (ViewGroup)getActivity().getWindow().getDecorView(), coverLayout);
            } else {
                AdUtils.removeViewFrom(getActivity(), backgroundLayout, coverLayout);
            }
            coverVisible = false;
            coverPressed = false;
            if (ads.size() == 0) {
                showRetry();
            }
        }
    }

    /**
     * Show retry layout
     */
    protected void showRetry(){
        // showRetry and hideCover call each other. They stop after one round because retry is made
        // visible before hideCover runs, and hideCover clears coverVisible before calling
        // showRetry.
        if (contentLayout != null && !retryLayout.isShown()) {
            retryLayout.setVisibility(View.VISIBLE);
            hideCover(false);
        }
    }

    /**
     * Hide retry layout
     */
    protected void hideRetry() {
        if (contentLayout != null && retryLayout.isShown()) {
            retryLayout.setVisibility(View.GONE);
        }
    }



	/**
	 * Holds the click id, page key, source and source id. Jump time, redirect count, result and
	 * preclk are added later.
	 */
	private JsonObject buildClickReport(AdInfo ad, String pageKey, String sr) {
        JsonObject report = new JsonObject();
		report.addProperty("cid", ad.id);
		report.addProperty("pos", pageKey);
		report.addProperty("sr", sr);
		report.addProperty("tsid",
				SdkPreferences.getMarketSourceId(getActivity().getApplicationContext()));
		report.addProperty("sdkv", "2.2.7.091511");

		return report;
	}

	/**
	 * Adds the jump time, redirect count and result, then records the event. preclk defaults to 0
	 * only after the event is recorded, so that the ResultReport can read it as an int.
	 */
	private void reportClick(AdInfo ad, JsonObject clickReport, long jumpTime,
			int redirect, int result) {
		if (ad == null || clickReport == null) {
			return;
		}

		clickReport.addProperty("jt", jumpTime);
		clickReport.addProperty("jc", redirect);
		clickReport.addProperty("res", result);
		StatsCollector.getInstance().recordEvent("ad_click", clickReport.toString());

		if (clickReport.get("preclk") == null) {
			clickReport.addProperty("preclk", 0);
		}

		ResultReport report = new ResultReport(getActivity().getApplicationContext(),
				SdkPreferences.getMarketSourceId(getActivity().getApplicationContext()),
				ad.id, ad.trackId, clickReport.get("preclk").getAsInt(), result,
				redirect, jumpTime);
		report.execute();
	}

	/**
     * Handle AppWall ad clicks here.
     * <p> Launches the app if it is installed, otherwise jumps to the market.
     * @param ad Ad info of the item that clicked
     * @param pageKey pageKey Identify the position of each item
     * @param sr Identify impression source
     */
	public void handleAdClick(AdInfo ad, String pageKey, String sr) {

		// Builds a new click report and start time for each click. An installed app is launched
		// directly, with no jump and no report sent.
		jumpClicked = true;
		jumpStartTime = System.currentTimeMillis();
		clickReport = buildClickReport(ad, pageKey, sr);

		Intent intent = AdUtils.getLaunchIntent(
				getActivity().getApplicationContext(), ad.packageName);
		if (intent != null) {
			AdLog.debug("App is already installed.");
			getActivity().startActivity(intent);
			return;
		}

        String url = ad.clickUrl;

        // A click URL cached by an earlier successful jump takes precedence over any in-memory
        // one, and its pre-click time is reloaded with it.
        String clickUrl = CacheStore.loadClickUrl(getActivity().getApplicationContext(), ad);
        if (!TextUtils.isEmpty(clickUrl)) {
            ad.loadedClickUrl = clickUrl;
            ad.preClickTime = CacheStore.loadPreClickTime(getActivity().getApplicationContext(), ad);
        }

        if (!TextUtils.isEmpty(ad.loadedClickUrl)) {
            long now = System.currentTimeMillis();
            // A loaded URL is used only within the pre-click window. For example, pre-clicked at
            // 1000 ms with a 60000 ms window and now 30000 ms gives 29000 < 60000, so it is used.
            // Otherwise it is cleared.
            if (ad.preClickTime > 0 && now - ad.preClickTime < ad.preClickWindow) {
                url = ad.loadedClickUrl;
            } else {
                AdLog.debug("Preclick out of date");
                ad.loadedClickUrl = null;
            }
        }

		clickReport.addProperty("preclk", AdUtils.getAdType(ad, true, true, true));
		AdLog.debug("jump click url: " + url);

		if (!TextUtils.isEmpty(url)) {
			// Only one jump runs at a time; a new click cancels the previous one.
			if (jumpTask != null) {
				jumpTask.cancel();
			}

			clickedAd = ad;
			// The fallback URL replaces the click URL only when no pre-loaded URL is in use.
			// usingFallbackUrl then stops onSuccess from caching the result.
			if (TextUtils.isEmpty(ad.loadedClickUrl) && !TextUtils.isEmpty(ad.fallbackUrl)) {
				url = ad.fallbackUrl;
				usingFallbackUrl = true;
			} else {
				usingFallbackUrl = false;
			}

			String trackParams = ad.trackUrl + "&preclick=0" + "&rf="
					+ AdUtils.getAdKind(ad);
			jumpTask = new MarketJumpTask(getActivity(), this, "jump_to_market", url,
					trackParams, ad.id, pageKey,
					SdkPreferences.getMarketSourceId(getActivity()
							.getApplicationContext()));
			jumpTask.start();
		}
	}

	@Override
	public void onClickCover() {
        showCover(true);
    }

    @Override
	public void onSuccess(final String marketUrl, int redirectCount) {
		AdLog.debugWithTag("BaseAppWallFragment: ",
				"onJumpToMarketSuccess: " + marketUrl);
		hideCover(true);
		if (clickReport != null && clickedAd != null) {
			jumpEndTime = System.currentTimeMillis();
			// Verify the landing package id matches the clicked ad's package
			int result;
			if (GooglePlayUtils.isValidPlayStoreUrl(marketUrl)
					&& ((String) GooglePlayUtils.parseQueryParams(marketUrl).get("id"))
							.equals(clickedAd.packageName)) {
				result = 0;
			} else {
				AdLog.errorWithTag("BaseAppWallFragment: ",
						"Warning: final package mismatch with original package!");
				result = 4;
			}

			reportClick(clickedAd, clickReport, jumpEndTime-jumpStartTime, redirectCount, result);
			clickReport = null;
		}

		String pkg = (String) GooglePlayUtils.parseQueryParams(marketUrl).get("id");
		if (clickedAd != null) {
            AdLog.error("final pkg: " + pkg + ", org pkg: " + clickedAd.packageName);
        }
        // When the jump started from the plain click URL and landed on the right package, the
        // final market URL and time are cached on a background thread, so a later click within the
        // window can skip the redirects.
        if (clickedAd != null && TextUtils.isEmpty(clickedAd.loadedClickUrl)
                && pkg != null && pkg.equals(clickedAd.packageName)
                && !usingFallbackUrl) {
            AdLog.error("update loadedclickurl and preclicktime");
            clickedAd.loadedClickUrl = marketUrl;
            clickedAd.preClickTime = System.currentTimeMillis();
            final AdInfo savedAd = clickedAd;
            final Context appContext = getActivity().getApplicationContext();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    CacheStore.saveClickInfo(appContext, savedAd);
                }
            }).start();

			if (AppConfig.getInstance(getActivity()).isBannerEnabled() && GooglePlayUtils.isValidPlayStoreUrl(clickedAd.loadedClickUrl)) {
				new GpReportTask(getActivity(), clickedAd, SdkPreferences.getMarketSourceId(getActivity().getApplicationContext()), -1L).execute();
			}
        }

		// Cleared so a later callback cannot reuse this ad.
		clickedAd = null;
	}

    @Override
    public void onFail(int errorCode, String url, int redirect) {
        AdLog.errorWithTag("BaseAppWallFragment: ", "Jump to market fail: " + errorCode + " url :" + url);
        hideCover(true);
		if (AdConfig2.logDebug && getActivity() != null) {
			Toast.makeText(getActivity().getApplicationContext(), "DEBUG: jump error code: " + errorCode, Toast.LENGTH_SHORT).show();
		}
        // Code 7 returns before any report is sent or clickedAd is cleared. Codes 1, 2, 3, 5 and 6
        // open the store page for the package directly, and every other code only reports.
        switch (errorCode) {
            case 7:
                // Do nothing
                return;
            case 1:
            case 2:
            case 3:
            case 5:
            case 6:
                // Open Google Play directly
                GooglePlayUtils.openPlayStore(getActivity().getApplicationContext(), GooglePlayUtils.buildPlayStoreUrl(clickedAd.packageName));
                break;
            default:
                break;
        }

		// The error code is sent as the result value.
		if (clickReport != null) {
			jumpEndTime = System.currentTimeMillis();
			reportClick(clickedAd, clickReport, jumpEndTime-jumpStartTime, redirect, errorCode);
			clickReport = null;
		}

		clickedAd = null;

    }

}
