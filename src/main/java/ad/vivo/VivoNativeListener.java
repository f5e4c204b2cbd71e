/*
 * Turns native express ad callbacks for one AdConfig into config callbacks or, for config id -1,
 * static event reports. When an ad is ready, it wraps the view in a NativeAd, forwards video
 * events to that ad's video listener, and attaches destroy, container and group callbacks. Then it
 * either stores the view in the agent and reports the load, or, for an id -1 splash, keeps it as
 * splashView and shows it at once. Closing goes to closeSplash for the splash strategy and to
 * AdContext.closeAd otherwise.
 */
package ad.vivo;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brilavan.ad.common.AdConfig;
import com.brilavan.ad.common.AdContext;
import com.brilavan.core.common.display.DensityUtils;
import com.brilavan.core.common.utils.Logger;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.base.callback.MediaListener;
import com.vivo.mobilead.unified.nativead.UnifiedVivoNativeExpressAdListener;
import com.vivo.mobilead.unified.nativead.VivoNativeExpressView;

import com.brilavan.core.app.ActivityHolder;
import com.brilavan.ad.nat.NativeAd;

class VivoNativeListener implements UnifiedVivoNativeExpressAdListener {
	final VivoNativeAgent agent;
	final AdConfig config;
	VivoNativeListener(VivoNativeAgent agent, AdConfig config) {
		this.agent = agent;
		this.config = config;
	}

	/**
	 * For the plaque strategy, the close container is reset to 20 dp before the click is reported,
	 * replacing any size adjustLayout took from closeViewSize. The view is looked up by config id,
	 * not taken from the argument.
	 */
	@Override
	public void onAdClick(VivoNativeExpressView vivoNativeExpressView) {
		Logger.info("ad-vv", "VivoNativeMAgent native ad onClick");
		if (TextUtils.equals(config.getValue("strategyType"), "plaque")) {
			VivoNativeExpressView view = agent.nativeViews.get(config.getId());
			RelativeLayout closeLayout = agent.findCloseContainer(view);
			if (closeLayout != null) {
				ViewGroup.LayoutParams layoutLp = closeLayout.getLayoutParams();
				if (layoutLp instanceof LinearLayout.LayoutParams) {
					LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) layoutLp;
					int imSize = DensityUtils.dip2px(ActivityHolder.getInstance().getApplication(), 20.0F);
					llp.width = imSize;
					llp.height = imSize;
					llp.gravity = Gravity.CENTER_VERTICAL;
					Logger.info("ad-vv", "VivoNativeMAgent 插屏样式关闭按钮还原成20dp");
				}
			}
		}
		// Real ids report the click through the config; id -1 only reports a CLICKED event.
		if (config.getId() != -1) {
			config.onClick();
		} else {
			AdConfig.reportEvent("vivo", AdConfig.AdEvent.CLICKED, config.getCode());
		}
	}

	@Override
	public void onAdClose( VivoNativeExpressView vivoNativeExpressView) {
		Logger.info("ad-vv", "VivoNativeMAgent native onAdClose");
		if (!TextUtils.equals(config.getValue("strategyType"), "splash")) {
			AdContext.getInstance().closeAd(config.getPositionName());
		} else {
			agent.closeSplash(config);
		}
		if(TextUtils.equals(config.getType(),"plaque")){
			config.onOpenSuccess();
		}
		config.setClosed();
	}

	@Override
	public void onAdFailed( VivoAdError vivoAdError) {
		Logger.info("ad-vv", "VivoNativeMAgent native ad load onNoAD: code=" + vivoAdError.getCode() + " -- msg=" + vivoAdError.getMsg());
		if (config.getId() != -1) {
			config.reportError("-20", "", "" + vivoAdError.getCode(), vivoAdError.getMsg());
		} else {
			AdConfig.reportEvent("vivo", AdConfig.AdEvent.LOADDATAFAIL, config.getCode());
			AdConfig.reportEvent("vivo", AdConfig.AdEvent.LOADFAIL, config.getCode());
		}
	}

	@Override
	public void onAdReady(final VivoNativeExpressView vivoNativeExpressView) {
		// A null view is reported as error -5, and nothing is stored or shown.
		if (vivoNativeExpressView == null) {
			config.reportError("-5", "vivoNativeExpressView is null", "", "");
			return;
		}
		final NativeAd nativeAd = new NativeAd(AdContext.getInstance().getApplication(), config);
		nativeAd.setRenderType("model");
		nativeAd.setMediaView(vivoNativeExpressView);
		// Each event is forwarded only if the NativeAd has a video listener at that moment.
		vivoNativeExpressView.setMediaListener(new MediaListener() {
			@Override
			public void onVideoStart() {
				Logger.debug("ad-vv", "VivoNativeMAgent native video start");
				if (nativeAd.getVideoListener() != null) {
					// A start is reported as both a load and a start of play.
					nativeAd.getVideoListener().onVideoLoad();
					nativeAd.getVideoListener().onVideoAdStartPlay();
				}
			}

			@Override
			public void onVideoPlay() {
				Logger.debug("ad-vv", "VivoNativeMAgent native video play");
				if (nativeAd.getVideoListener() != null) {
					nativeAd.getVideoListener().onVideoAdContinuePlay();
				}
			}

			@Override
			public void onVideoPause() {
				Logger.debug("ad-vv", "VivoNativeMAgent native video pause");
				if (nativeAd.getVideoListener() != null) {
					nativeAd.getVideoListener().onVideoAdPaused();
				}
			}

			@Override
			public void onVideoCompletion() {
				Logger.verbose("ad-vv", "VivoNativeMAgent native video complete");
				if (nativeAd.getVideoListener() != null) {
					nativeAd.getVideoListener().onVideoAdComplete();
				}
			}

			@Override
			public void onVideoError(VivoAdError vivoAdError) {
				Logger.verbose("ad-vv", "VivoNativeMAgent native video error,errorCode=" + vivoAdError.getCode() + ",errorMsg=" + vivoAdError.getMsg());
				if (nativeAd.getVideoListener() != null) {
					nativeAd.getVideoListener().onVideoError(vivoAdError.getCode(), vivoAdError.getMsg());
				}
			}

			@Override
			public void onVideoCached() {
				Logger.verbose("ad-vv", "VivoNativeMAgent native video onVideoCached");
			}
		});
		// Destroying the config later destroys and removes the view stored under its id and clears
		// currentView.
		config.setDestroyListener(new ViewDestroyCallback(this));
		nativeAd.setContainerListener(new ContainerCallback(this, vivoNativeExpressView));
		nativeAd.setGroupListener(new GroupCallback(this, vivoNativeExpressView));
		// Non-splash views are stored and handed to the config as native data; binding them later
		// runs adjustLayout through the container and group callbacks.
		if (!TextUtils.equals(config.getValue("strategyType"), "splash")) {
			Logger.verbose("ad-vv", "VivoNativeMAgent setNativeDataLoadSuccess id = " + config.getId());
			agent.nativeViews.put(config.getId(), vivoNativeExpressView);
			config.setNativeDataLoadSuccess(nativeAd);
			return;
		}

		Logger.verbose("ad-vv", "VivoNativeMAgent setStatusLoadSuccess id = " + config.getId());
		// A splash with a real id waits in nativeViews for showSplash. Id -1 has no slot there, so
		// its view is kept in splashView and shown at once with no listener, which hands the
		// container to AdContext.
		if (config.getId() != -1) {
			agent.nativeViews.put(config.getId(), vivoNativeExpressView);
			config.setLoadSuccess();
		} else {
			agent.splashView = vivoNativeExpressView;
			AdConfig.reportEvent("vivo", AdConfig.AdEvent.LOADDATA, config.getCode());
			agent.showSplash(config, null);
		}
	}

	@Override
	public void onAdShow(VivoNativeExpressView vivoNativeExpressView) {
		Logger.info("ad-vv", "VivoNativeMAgent native onAdShow");
		if (config.getId() != -1) {
			config.onShow();
		} else {
			AdConfig.reportEvent("vivo", AdConfig.AdEvent.SELFSHOW, config.getCode());
		}
		if(!TextUtils.equals(config.getType(),"plaque")&&!TextUtils.equals(config.getValue("strategyType"),"splash")){
			config.onOpenSuccess();
		}
	}
}
