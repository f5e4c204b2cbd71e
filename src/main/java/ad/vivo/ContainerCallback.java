/*
 * Relays the bind-to-container event to the agent: the container's view is cast to a ViewGroup and
 * passed to adjustLayout with the express view stored here and the owning listener's config.
 */
package ad.vivo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brilavan.ad.nat.NativeContainer;
import com.brilavan.ad.nat.NativeData;
import com.vivo.mobilead.unified.nativead.VivoNativeExpressView;

import java.util.List;

class ContainerCallback implements NativeData.ContainerListener {
	final VivoNativeListener listener;
	final VivoNativeExpressView view;

	ContainerCallback(VivoNativeListener listener, VivoNativeExpressView view) {
		this.listener = listener;
		this.view = view;
	}

	@Override
	public void onBindContainer(NativeContainer container, List<View> list, FrameLayout.LayoutParams layoutParams) {
		// The container view must be a ViewGroup, or this cast throws ClassCastException.
		ViewGroup viewGroup = (ViewGroup) container.getView();
		listener.agent.adjustLayout(view, viewGroup, listener.config);
	}
}
