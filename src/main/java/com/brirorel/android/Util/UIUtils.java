package com.brirorel.android.Util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.brirorel.android.R;
import com.brirorel.android.activities.MainActivity_;
import com.brirorel.android.api.objects.Area;
import com.brirorel.android.api.objects.PlaceSummary;
import com.brirorel.android.api.objects.Visit;
import com.brirorel.android.api.response.PlacesInitApiResponse;
import com.brirorel.android.constants.Constants;
import com.brirorel.android.fragment.HomeFragment;
import com.brirorel.android.interfaces.MainActivityCommunicator;
import com.brirorel.android.manager.EditReservationManager;
import com.brirorel.android.manager.PreferenceManager;
import com.brirorel.android.objects.Section;

import org.joda.time.LocalDate;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Static helpers shared by the screens: sizes, keyboard, navigation inside the main screen,
 * formatting of ids, dates and prices, images, sharing and connectivity.
 */
public class UIUtils {

    /**
     * Name of the JPEG that InviteFriendDialog writes for sharing, and of its album folder.
     */
    private static final String SHARE_PHOTO_ALBUM = "BriroRelScreenShot";
    private static final String SHARE_PHOTO_NAME = "share_image.jpg";

    /**
     * Density-independent pixels to pixels, rounded: 10dp is 10px at mdpi and 30px at xxhdpi.
     */
    public static int dpToPx(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * Hides the soft keyboard from the focused view, or from the window when nothing has focus.
     */
    public static void hideVirtualKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Splits stored ids such as "[1, 2, 3]" or "1,2,3" into "1", "2", "3". Brackets and spaces are
     * dropped, and null, "" or "[]" give an empty list.
     */
    public static List<String> getIdsFromString(String ids) {
        List<String> list = new ArrayList<>();
        if (TextUtils.isEmpty(ids)) {
            return list;
        }
        for (String id : ids.replace("[", "").replace("]", "").split(",")) {
            String trimmed = id.trim();
            if (!trimmed.isEmpty()) {
                list.add(trimmed);
            }
        }
        return list;
    }

    /**
     * Each id as text, in order. A null list gives an empty list.
     */
    public static ArrayList<String> getIdsFromListOfLong(List<Long> ids) {
        ArrayList<String> list = new ArrayList<>();
        if (ids != null) {
            for (Long id : ids) {
                if (id != null) {
                    list.add(String.valueOf(id));
                }
            }
        }
        return list;
    }

    /**
     * Opens Home in the main screen. Inside MainActivity it switches to browse; from any other
     * screen it brings the main screen back to the front (or starts it) on Home and closes the
     * current one.
     */
    public static void goToHomeFragment(FragmentActivity activity) {
        if (activity == null) {
            return;
        }
        if (activity instanceof MainActivityCommunicator) {
            ((MainActivityCommunicator) activity).selectBrowseFromSideMenu();
        } else {
            startMainScreen(activity);
        }
    }

    /**
     * Same as goToHomeFragment, on Home's restaurants tab.
     */
    public static void goToRestaurantFragment(FragmentActivity activity) {
        HomeFragment.selectedTab = Constants.RESTAURANTS_PAGE_NUMBER;
        goToHomeFragment(activity);
    }

    /**
     * Carries no SELECTED_MENU_ITEM, so a new main screen opens on Home (guest or user list). An
     * existing one gets onNewIntent, where extras without SELECTED_MENU_ITEM switch to browse.
     */
    private static void startMainScreen(Activity activity) {
        Intent intent = new Intent(activity, MainActivity_.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("GO_TO_HOME", true);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * A place's price range as dollar signs: "3" (the level the filters use) gives "$$$". A value
     * that is already written in signs is kept, and null gives "".
     */
    public static String getPriceRanges(String priceRange) {
        if (TextUtils.isEmpty(priceRange)) {
            return "";
        }
        String value = priceRange.trim();
        if (value.matches("\\d+")) {
            int level = Integer.parseInt(value);
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < level; i++) {
                builder.append("$");
            }
            return builder.toString();
        }
        return value;
    }

    /**
     * The weekday of an API date (yyyy-MM-dd) in capitals, as DateTimeUtil.getDayOfWeek names it:
     * "2024-05-06" gives "MONDAY". A date that does not parse gives "".
     */
    public static String getDayOfTheWeek(String apiDate) {
        try {
            return DateTimeUtil.getDayOfWeek(LocalDate.parse(apiDate).getDayOfWeek());
        } catch (IllegalArgumentException | NullPointerException e) {
            return "";
        }
    }

    /**
     * The date of the edit screen's date field in API format. The "Today" and "Tomorrow" labels
     * become those dates; any other text is read in DateTimeUtil.dateViewFormat.
     */
    public static String getSelectedDate(String date, Context context) {
        String apiPattern = context.getResources().getString(R.string.api_date_pattern);
        if (context.getResources().getString(R.string.today).equals(date)) {
            return LocalDate.now().toString(apiPattern);
        }
        if (context.getResources().getString(R.string.tomorrow).equals(date)) {
            return LocalDate.now().plusDays(1).toString(apiPattern);
        }
        return DateTimeUtil.formatDate(date, DateTimeUtil.dateViewFormat, apiPattern);
    }

    /**
     * Rounds half up to two decimals: 12.345 gives 12.35.
     */
    public static Double roundTwoDecimals(double value) {
        return new BigDecimal(String.valueOf(value)).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * A visit that carries paid or chosen parts (group items, a prepaid package, a minimum spend
     * or a section) is edited on the confirmation screen: EditReservationManager reloads it and
     * opens that screen, and true is returned. Any other visit gives false, and the caller opens
     * the plain edit screen.
     */
    public static boolean goToReservationConfirmationPage(Context context, Visit visit) {
        if (visit == null) {
            return false;
        }
        if (visit.getSelectedItemsGroup() != null || visit.getPrePaidPromotionDetails() != null
                || visit.getSelectedMinSpend() != null || visit.getSelectedSection() != null) {
            new EditReservationManager(context, visit);
            return true;
        }
        return false;
    }

    /**
     * The place's area whose id equals areaId, with that area's sections. With no such area both
     * parts are null.
     */
    public static Pair<Area, List<Section>> getAreaAndListOfAreaSections(PlaceSummary placeSummary, String areaId) {
        if (placeSummary != null && placeSummary.getAreas() != null) {
            for (Area area : placeSummary.getAreas()) {
                if (String.valueOf(area.getId()).equals(areaId)) {
                    return new Pair<>(area, area.getAreaSections());
                }
            }
        }
        return new Pair<>(null, null);
    }

    /**
     * Opens the share chooser with the name as subject and the link as text, for mail or any app
     * that takes text.
     */
    public static void intentSendEmail(Context context, String subject, String link) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, link);
        Intent chooser = Intent.createChooser(intent, context.getString(R.string.core_share_via));
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    /**
     * Lets a shown dialog take the full screen width, so its layout is not squeezed into the
     * platform's narrow dialog frame. Call it after show().
     */
    public static void setDialogGrabWindow(Dialog dialog) {
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Cross-fades between the spinner and the content: true shows the spinner, false the content.
     */
    public static void showContentOrLoadingIndicator(boolean showLoading, Context context,
                                                     ProgressBar progressBar, LinearLayout content) {
        final View showView = showLoading ? progressBar : content;
        final View hideView = showLoading ? content : progressBar;
        int duration = Constants.mShortAnimationDuration;

        showView.setAlpha(0f);
        showView.setVisibility(View.VISIBLE);
        // The listener is cleared before alpha() cancels a fade-out still running on this view,
        // or that fade-out's end would set the view just shown back to GONE.
        showView.animate().setListener(null).alpha(1f).setDuration(duration);

        hideView.animate().alpha(0f).setDuration(duration).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                hideView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * True when placeId is a key of the init response's offline ("content") restaurants.
     */
    public static boolean checkIsRestaurantOffline(String placeId, PlacesInitApiResponse placesInitApiResponse) {
        if (placeId == null || placesInitApiResponse == null || placesInitApiResponse.getResult() == null) {
            return false;
        }
        Map<String, String> contentRestaurants = placesInitApiResponse.getResult().getContentRestaurants();
        return contentRestaurants != null && contentRestaurants.containsKey(placeId);
    }

    /**
     * Saves the bitmap as a JPEG in the app's cache folder and returns its file Uri, whose
     * getPath() is the file path, or null when the file cannot be written.
     */
    public static Uri getImageUri(Context context, Bitmap bitmap) {
        // Named by the bitmap, so calls with the same bitmap reuse one file.
        File file = new File(context.getCacheDir(), "profile_image_" + bitmap.getGenerationId() + ".jpg");
        FileOutputStream out = null;
        boolean saved = false;
        try {
            out = new FileOutputStream(file);
            saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    saved = false;
                    e.printStackTrace();
                }
            }
        }
        if (!saved) {
            file.delete();
            return null;
        }
        return Uri.fromFile(file);
    }

    /**
     * The file path of an image Uri: a file Uri gives its path, a content Uri the path the media
     * store holds for it (null when it holds none).
     */
    public static String getImagePath(Uri uri, Context context) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    /**
     * Deletes the picture that the invite dialog wrote for sharing, if there is one.
     */
    public static void deleteSharePhotoFromExternalStorage(Activity activity) {
        File pictures = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (pictures == null) {
            return;
        }
        File photo = new File(new File(pictures, SHARE_PHOTO_ALBUM), SHARE_PHOTO_NAME);
        if (photo.exists()) {
            photo.delete();
        }
    }

    /**
     * Counts one more app open in NUMBER_OF_APP_OPENS (stored as text: "", "1", "2", ...).
     */
    public static void countAppOpen(Activity activity) {
        String stored = PreferenceManager.readPreference(activity, "NUMBER_OF_APP_OPENS");
        int opens = 0;
        try {
            opens = Integer.parseInt(stored);
        } catch (NumberFormatException e) {
            opens = 0;
        }
        PreferenceManager.savePreference(activity, "NUMBER_OF_APP_OPENS", String.valueOf(opens + 1));
    }

    /**
     * The installed version name (the manifest's versionName), or "" if it cannot be read.
     */
    public static String getAppVersion(Activity activity) {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * True when the device has a connected network.
     */
    public static boolean isOnlineConnectivity(Activity activity) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Hides the status bar for this activity's window.
     */
    public static void setFullScreen(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
