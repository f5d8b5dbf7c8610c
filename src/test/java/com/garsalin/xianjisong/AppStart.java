package com.garsalin.xianjisong;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.garsalin.xianjisong.ui.activity.MainActivity;
import com.garsalin.xianjisong.ui.activity.UserGuidActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as its user does (README: "Start the app"): the shop server stand-in on 127.0.0.1, then the
 * manifest's LAUNCHER activity under Robolectric pointed at it; follows the screens it opens (paging through the
 * guide and tapping its enter button as a first-time user would), prints each screen's visible texts and writes
 * target/main-screen.png. Not one of the tests: run it by name.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends ShopTestBase {

    @Test
    public void start() throws Exception {
        System.out.println("shop server stand-in on " + server.base());
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        ResolveInfo launcher = app().getPackageManager().resolveActivity(launch, 0);
        launch.setClassName(app(), launcher.activityInfo.name);
        Activity screen = open(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch);
        while (true) {
            idleFor(Duration.ofSeconds(3));
            if (screen instanceof MainActivity) {
                Thread.sleep(1500); // the flash-sale countdown ticks on its own timer thread
                settle();
                print(screen);
                break;
            }
            print(screen);
            if (screen instanceof UserGuidActivity) {
                ViewPager pager = screen.findViewById(R.id.viewPager_guid);
                pager.setCurrentItem(pager.getAdapter().getCount() - 1);
                tap(screen, R.id.img_enter_next);
            }
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next == null) {
                throw new IllegalStateException(screen.getClass().getSimpleName() + " opened no screen");
            }
            screen = open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        }
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("main screen written to " + png.getAbsolutePath());
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName());
        for (String text : visibleTexts(screen.getWindow().getDecorView())) {
            System.out.println("   " + text.replace('\n', ' '));
        }
    }
}
