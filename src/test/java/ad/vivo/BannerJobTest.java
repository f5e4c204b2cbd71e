package ad.vivo;

import static org.junit.Assert.assertEquals;

import com.brilavan.ad.AdTestBase;
import com.brilavan.ad.common.AdConfig;
import com.brilavan.ad.common.SdkInfo;

import org.junit.Test;

public class BannerJobTest extends AdTestBase {
    @Test
    public void bannerLoadsOpensAndCloses() {
        VivoAdManager manager = VivoAdManager.getInstance();
        manager.initialize();
        manager.initFromInfo(new SdkInfo("app1"));
        idle();
        AdConfig banner = config("id", "1", "type", "banner", "code", "b1");
        manager.loadAd(banner);
        assertEquals(AdConfig.Status.LOADED, banner.getStatus());
        manager.openAd(banner, listener);
        idle();
        assertEquals("[natBanner]", added.toString());
        assertEquals(AdConfig.Status.OPENED, banner.getStatus());
        manager.closeAd(banner);
        assertEquals(AdConfig.Status.CLOSED, banner.getStatus());
        System.out.println(events(1));
    }
}
