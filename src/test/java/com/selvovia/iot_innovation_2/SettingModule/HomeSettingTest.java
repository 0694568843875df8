/*
 * Robolectric tests that reach the home-settings page from the main activity's settings tab,
 * change it, and check what the home tab shows afterwards. tab clicks a tab button and then drains
 * the main looper, so the new tab's views exist before they are looked up. openHomeSetting taps
 * the settings entry and builds the settings activity itself from the recorded intent, because a
 * Robolectric activity only records the intents it starts. bannerPage has the banner's adapter
 * build the view for one page, and assertDefaultPhoto checks that view against the bundled image
 * for that page. The single test saves a title, replaces one photo with a faked gallery pick,
 * checks the home tab, and then restores the default photo.
 */
package com.selvovia.iot_innovation_2.SettingModule;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.noc2017.R;
import com.selvovia.iot_innovation_2.HomeModule.MainActivity;
import com.selvovia.iot_innovation_2.SettingModule.HomeSettingPage.HomeSettingPage.Controller.HomeSettingPageActivity;
import com.youth.banner.Banner;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

// native graphics, as the start draws
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeSettingTest {

    /**
     * Idling the main looper after the click runs any work the click posted, so callers can find
     * views of the newly chosen tab as soon as this returns.
     */
    private static void tab(MainActivity main, int id) {
        ((RadioButton) main.findViewById(id)).performClick();
        shadowOf(getMainLooper()).idle();
    }

    // Settings › 首页设置, followed from the settings tab
    private static HomeSettingPageActivity openHomeSetting(MainActivity main) {
        tab(main, R.id.tab_bar_item_setting);
        // Item 0 of the settings list is the home-settings entry; tapping it only records an
        // intent on the main activity's shadow, and the next line takes that intent back.
        main.findViewById(R.id.setting_page_list_view_item_0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(HomeSettingPageActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs the whole create, start and resume sequence, so the returned page is
        // visible and ready for clicks.
        return Robolectric.buildActivity(HomeSettingPageActivity.class, intent).setup().get();
    }

    // a banner page as the home tab draws it
    private static ImageView bannerPage(MainActivity main, int page) {
        Banner banner = main.findViewById(R.id.banner);
        // Asks the banner's adapter for the view of position page, so any page can be inspected
        // without scrolling the banner to it.
        return (ImageView) banner.getAdapter().instantiateItem(banner, page);
    }

    private static void assertDefaultPhoto(MainActivity main, int page) {
        // Default photos are mipmap resources named by the one-based page number, so page 0 maps
        // to home_exhibition_1 and page 3 to home_exhibition_4; getIdentifier gives 0 when no such
        // resource exists, and the next assertion rejects that.
        int resId = main.getResources().getIdentifier("home_exhibition_" + (page + 1), "mipmap", main.getPackageName());
        assertNotEquals(0, resId);
        // The drawable's shadow remembers the resource id it was loaded from, which identifies the
        // default image without comparing pixels.
        assertEquals(resId, shadowOf(bannerPage(main, page).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void titleAndPhotoShowOnHomeTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeSettingPageActivity page = openHomeSetting(main);

        // an empty title is refused
        EditText titleEditText = page.findViewById(R.id.home_setting_title_edit_text);
        // A title made of a single space still gets the empty-title alert, so a title with only
        // whitespace counts as empty.
        titleEditText.setText(" ");
        page.findViewById(R.id.home_setting_title_save_button).performClick();
        assertEquals("首页标题不能为空！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        titleEditText.setText("创客教室");
        // This save uses a real title and is not checked here; its effect is checked on the home
        // tab after the page closes.
        page.findViewById(R.id.home_setting_title_save_button).performClick();

        // the second photo is picked from the gallery, which hands back a PNG file of its own
        File galleryFile = new File(page.getCacheDir(), "gallery-photo.png");
        // A solid 480 by 272 green bitmap saved as PNG plays the part of the gallery photo;
        // because it is one flat colour, any pixel sampled after scaling or cropping should still
        // be this green.
        Bitmap galleryPhoto = Bitmap.createBitmap(480, 272, Bitmap.Config.ARGB_8888);
        galleryPhoto.eraseColor(Color.rgb(10, 200, 30));
        try (FileOutputStream out = new FileOutputStream(galleryFile)) {
            galleryPhoto.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LinearLayout photosLayout = page.findViewById(R.id.home_setting_photos_layout);
        // The photos layout has one row for each of the four banner pages that are checked on the
        // home tab below; row 1 belongs to page 1.
        assertEquals(4, photosLayout.getChildCount());
        photosLayout.getChildAt(1).findViewById(R.id.home_setting_photo_pick_button).performClick();
        // The pick button starts an activity for a result, which Robolectric records instead of
        // launching.
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // receiveResult passes RESULT_OK and an intent whose data is the file URI to the page's
        // result handling, the way a gallery app would answer.
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(galleryFile)));
        ImageView preview = photosLayout.getChildAt(1).findViewById(R.id.home_setting_photo_image_view);
        // Pixel (5, 5) of the preview has the picked colour, which shows that the preview was
        // decoded from the chosen file.
        assertEquals(Color.rgb(10, 200, 30), ((BitmapDrawable) preview.getDrawable()).getBitmap().getPixel(5, 5));
        page.findViewById(R.id.home_setting_nav_back_button).performClick();
        // isFinishing only proves that the back button called finish; the page is not driven
        // through destroy here.
        assertTrue(page.isFinishing());

        // Coming back to the home tab after the settings page has closed is the point where the
        // saved title and photo are expected to appear.
        tab(main, R.id.tab_bar_item_home);
        assertEquals("创客教室", ((TextView) main.findViewById(R.id.home_nav_bar_title)).getText().toString());
        Bitmap photo = ((BitmapDrawable) bannerPage(main, 1).getDrawable()).getBitmap();
        // The centre pixel is sampled so the check holds whatever scaling the banner applies to
        // the flat green photo.
        assertEquals(Color.rgb(10, 200, 30), photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2));
        // Only page 1 was replaced, so pages 0, 2 and 3 must still show their bundled defaults.
        for (int i : new int[]{0, 2, 3}) {
            assertDefaultPhoto(main, i);
        }

        // putting the default back restores it
        page = openHomeSetting(main);
        ((LinearLayout) page.findViewById(R.id.home_setting_photos_layout)).getChildAt(1)
                .findViewById(R.id.home_setting_photo_default_button).performClick();
        // This second visit finishes the page directly instead of pressing its back button; the
        // default button alone must have saved the change.
        page.finish();
        tab(main, R.id.tab_bar_item_home);
        assertDefaultPhoto(main, 1);
    }
}
