/*
 * On destroy, destroys the express view stored under the config's id if there is one and removes
 * that entry. It then clears the agent's currentView, whichever view it held, so pause and resume
 * stop reaching it.
 */
package ad.vivo;

import com.brilavan.ad.common.AdConfig;
import com.vivo.mobilead.unified.nativead.VivoNativeExpressView;

class ViewDestroyCallback implements AdConfig.DestroyListener {
	final VivoNativeListener listener;
	ViewDestroyCallback(VivoNativeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onDestroy() {
		VivoNativeExpressView vivoNativeExpressView = listener.agent.nativeViews.get(listener.config.getId());
		if (vivoNativeExpressView != null) {
			vivoNativeExpressView.destroy();
		}
		listener.agent.nativeViews.remove(listener.config.getId());
		listener.agent.currentView = null;
	}
}
