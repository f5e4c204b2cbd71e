/*
 * Forwards a bound view group to the agent's adjustLayout, together with the express view stored
 * at construction and the owning listener's config. The child list and layout params it receives
 * go unused.
 */
package ad.vivo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brilavan.ad.nat.NativeData;
import com.vivo.mobilead.unified.nativead.VivoNativeExpressView;

import java.util.List;

class GroupCallback implements NativeData.GroupListener {
	final VivoNativeListener listener;
	final VivoNativeExpressView view;

	GroupCallback(VivoNativeListener listener, VivoNativeExpressView view) {
		this.listener = listener;
		this.view = view;
	}

	@Override
	public void onBindGroup(ViewGroup viewGroup, List<View> list, FrameLayout.LayoutParams layoutParams) {

		listener.agent.adjustLayout(view, viewGroup, listener.config);
	}
}
