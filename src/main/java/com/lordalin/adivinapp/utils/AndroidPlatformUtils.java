/*
 * Implements the game's platform interface on Android by delegating to the launcher activity held
 * in mContext. Device, network and screen queries are answered from system services and build
 * constants. Purchase calls go to the billing helper on the UI thread. Images are downloaded
 * either on the caller's thread or on worker threads that report through a callback, and card
 * images are shared through the media store. The billing helper starts null and is assigned from
 * outside; the consume methods dereference it directly, so it must be set before they run.
 */
package com.lordalin.adivinapp.utils;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.view.View;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.lordalin.adivinapp.AndroidLauncher;
import com.lordalin.adivinapp.billing.AndroidBillingHelper;
import com.lordalin.adivinapp.enums.Market;
import com.lordalin.adivinapp.interfaces.IPlatformUtils;
import com.lordalin.adivinapp.model.Card;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.text.DecimalFormat;

public class AndroidPlatformUtils implements IPlatformUtils {
    /**
     * Launcher activity used as the Context for system services, package queries, runOnUiThread
     * and starting activities; set once by the constructor.
     */
    private AndroidLauncher mContext;
    /**
     * Static, so every instance shares it; isKeyEnterPressed reads it, and setKeyEnterPressed and
     * init write it.
     */
    public static boolean IS_KEY_ENTER_PRESSED = false;
    /**
     * Starts true when the class loads, but init() sets it to false; isKeyBackPressed only reads
     * it, so any other writes go through this public static field.
     */
    public static boolean IS_PRE_IME_BACK_PRESSED = true;

    //InAppHandler
    public AndroidBillingHelper inAppHelper;

    /**
     * Request code sent with the two-permission request in verifyStoragePermissions, so the
     * activity's permission result can be matched to it.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;

    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public AndroidPlatformUtils(AndroidLauncher context) {
        this.mContext = context;
    }

    @Override
    public boolean hasInternetConnection() {
        ConnectivityManager conectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, and the null check turns
        // that into false.
        NetworkInfo networkInfo = conectivity.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    @Override
    public boolean hasWifiConnection() {
        return false;
    }

    @Override
    public String getPhoneId() {
        // The empty string is returned if the telephony lookup throws, for example when the
        // phone-state permission is missing; getDeviceId itself may also return null.
        String deviceID = "";
        try {
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            deviceID = tm.getDeviceId();
        } catch (Exception e) {
        }
        return deviceID;
    }

    @Override
    public boolean isServiceRunning() {
        return false;
    }

    @Override
    public boolean isKeyboardHidden() {
        return false;
    }

    @Override
    public boolean isKeyEnterPressed() {
        return IS_KEY_ENTER_PRESSED;
    }

    @Override
    public void setKeyEnterPressed(boolean val) {
        IS_KEY_ENTER_PRESSED = val;
    }

    @Override
    public boolean isKeyBackPressed() {
        return IS_PRE_IME_BACK_PRESSED;
    }

    @Override
    public void init() {
        IS_KEY_ENTER_PRESSED = false;
        IS_PRE_IME_BACK_PRESSED = false;
    }

    @Override
    public int getVersionCode() {
        int version = 0;
        try {
            // Stays 0 if the package manager cannot find this app's own package name.
            version = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), PackageManager.GET_META_DATA).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }

    @Override
    public String getModel() {
        return android.os.Build.MODEL;
    }

    @Override
    public int getSDKVersion() {
        return Build.VERSION.SDK_INT;
    }

    @Override
    public boolean isSamsungDevice() {
        // The manufacturer string is lower-cased before the substring check, so the match ignores
        // case.
        String manufacturer = Build.MANUFACTURER.toLowerCase();
        return manufacturer.toLowerCase().contains("samsung");
    }

    @Override
    public boolean isTablet() {
        // True only for the large and xlarge screen-size buckets; small and normal screens count
        // as phones.
        return isXLarge(mContext) || isLarge(mContext);
    }

    @Override
    public int getAndroidSDKNumber() {
        return android.os.Build.VERSION.SDK_INT;
    }

    @Override
    public boolean isFroyo() {
        // Exact equality, so only API level 8 matches and later versions return false.
        return android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.FROYO;
    }

    public boolean isXLarge(Context context) {
        // Small and normal screens match neither this nor isLarge.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    public boolean isLarge(Context context) {
        // screenLayout packs other layout flags too, so it is masked down to its size bits before
        // the comparison.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    @Override
    public boolean isBillingSupported() {
        return true;
    }

    @Override
    public void setInAppCallback(Callback<Object> callback) {
        // Ignored while the billing helper is unset, so the callback has to be set again after the
        // helper is assigned.
        if (inAppHelper != null)
            inAppHelper.inAppCallback = callback;
    }

    @Override
    public void requestPurchase(final String code) throws Exception {

        // Throws at once instead of posting a task that would dereference a null helper on the UI
        // thread.
        if (inAppHelper == null)
            throw new Exception();

        // This method returns before doInApp runs, because the billing flow only starts once the
        // UI thread picks up the task.
        mContext.runOnUiThread(new Runnable() {
            public void run() {
                inAppHelper.doInApp(code);
            }
        });
    }

    @Override
    public void exitGame() {
        if (inAppHelper != null) {
            // Billing is stopped before the app exits, so it does not outlive the game.
            inAppHelper.stop();
        }
        Gdx.app.exit();
        // Gdx.app.exit only requests shutdown; killing the process ends it at once.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public String getCarrierName() {
        TelephonyManager mTeleManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM operator name is empty when it is unknown, for example with no SIM.
        String simCarrier = mTeleManager.getSimOperatorName();
        return simCarrier;
    }

    @Override
    public boolean isCarrierPersonal() {
        // Exact, case-sensitive match against the literal; a null name gives false because equals
        // is called on the literal.
        return "Personal".equals(getCarrierName());
    }

    @Override
    public void trackPageView(String page) {
        AnalyticsTracker.getInstance(mContext).trackPageView(page);
    }

    @Override
    public void trackEvent(final String category, final String action, final String label) {
        AnalyticsTracker.getInstance(mContext).trackEvent(category, action, label);
    }

    @Override
    public boolean isBigPhoneScreen() {
        // Either dimension over 900 pixels is enough, so 1080x1920 qualifies in any orientation
        // and 480x854 does not; exactly 900 is not enough.
        return (mContext.getResources().getDisplayMetrics().widthPixels > 900) ||
                (mContext.getResources().getDisplayMetrics().heightPixels > 900);
    }

    @Override
    public void showInputModal(String title, String butPos, String butNeg, String defaultText,
                               Callback<Object> positiveCallback, Callback<Object> negativeCallback) {
    }

    /**
     * Blocks the calling thread while it fetches the URL content, decodes it through a Drawable
     * and re-encodes the bitmap as PNG bytes; any failure is logged and null is returned.
     */
    @Override
    public byte[] getRemoteData(String sUrl) {
        Bitmap bmp = null;
        ByteArrayOutputStream outStream = null;
        try {
            URL u = new URL(sUrl);
            Drawable d;
            try (InputStream in = (InputStream) u.getContent()) {
                d = Drawable.createFromStream(in, "src");
            }
            // createFromStream can return null for undecodable data, and the cast throws for a
            // drawable that is not a bitmap; both cases end in the catch.
            bmp = ((BitmapDrawable) d).getBitmap();
            outStream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument has no effect on the bytes produced.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            return outStream.toByteArray();
        } catch (Exception e) {
            LogUtil.e(e);
            return null;
        } finally {
            // Cleanup runs after the return value has been copied out, and any exception thrown
            // here is swallowed.
            try {
                bmp.recycle();
                outStream.close();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void getRemotePixmap(final String sUrl, final Callback<Pixmap> callback) {
        // The callback receives the Pixmap or null and runs on this worker thread, not the render
        // thread, so GL work with the result has to be handed over first.
        Thread t = new Thread() {
            public void run() {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                Bitmap bmp = null;
                ByteArrayOutputStream outStream = null;
                try {
                    URL u = new URL(sUrl); //resolve the redirect to the final image url

                    HttpURLConnection ucon = (HttpURLConnection) u.openConnection();
                    // Redirects are not followed, so the Location header of the first response can
                    // be read; getHeaderField is what sends the request.
                    ucon.setInstanceFollowRedirects(false);
                    String location = ucon.getHeaderField("Location");
                    ucon.disconnect();
                    // With no Location header, location is null and this constructor throws, so
                    // the callback gets null.
                    URL secondURL = new URL(location);

                    try (InputStream in = secondURL.openStream()) {
                        bmp = BitmapFactory.decodeStream(in);
                    }
                    // Starting buffer of two bytes per pixel: a 100x80 bitmap starts at 16000
                    // bytes. The stream grows on its own, so this only reduces reallocation.
                    int size = bmp.getWidth() * bmp.getHeight() * 2;
                    while (true) {
                        outStream = new ByteArrayOutputStream(size);
                        if (bmp.compress(Bitmap.CompressFormat.PNG, 0, outStream)) break;
                        // Each failed compress retries with a buffer 1.5 times larger, so 16000
                        // becomes 24000 and then 36000.
                        size = size * 3 / 2;
                    }
                    byte[] img = outStream.toByteArray();
                    // libGDX decodes the PNG bytes into a Pixmap; quality 0 is ignored for PNG, so
                    // no detail is lost.
                    Pixmap p = new Pixmap(img, 0, img.length);
                    callback.onCallback(p);
                } catch (Exception e) {
                    callback.onCallback(null);
                } finally {
                    try {
                        bmp.recycle();
                        outStream.close();
                    } catch (Exception e) {
                    }
                }
            }
        };
        // Java thread priority added on top of the Android background priority set inside run.
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();
    }

    @Override
    public String encodeToSHA1(String text) {
        try {
            // Hashes the UTF-8 bytes and hex-encodes the digest through Tools; null text or a
            // missing algorithm or charset is logged and gives null.
            MessageDigest crypt = MessageDigest.getInstance("SHA-1");
            crypt.reset();
            crypt.update(text.getBytes("UTF-8"));
            return Tools.convertToHex(crypt.digest());
        } catch (Exception e) {
            LogUtil.e(e);
            return null;
        }
    }

    @Override
    public void log(String s) {

    }

    @Override
    public String decrypt(String value) {
        return null;
    }

    @Override
    public String encrypt(String value) {
        return null;
    }

    @Override
    public void updateDebugButton() {

    }

    @Override
    public void showFullAds() {

    }

    @Override
    public String parseDoubleAsString(double value) {
        LogUtil.i("Value double: " + value);
        // Keeps three decimals and truncates toward zero instead of rounding: 2.9999 gives 2.999,
        // -1.2345 gives -1.234, and 0.5 gives 0.500. The decimal separator follows the default
        // locale.
        DecimalFormat df = new DecimalFormat("#0.000");
        df.setRoundingMode(RoundingMode.DOWN);
        return df.format(value);
    }

    @Override
    public boolean isFacebookAppInstalled() {
        boolean app_installed = false;
        PackageManager packageManager = mContext.getPackageManager();
        try {
            // Only the lookup's outcome matters: NameNotFoundException means the package named in
            // the literal is not installed.
            packageManager.getPackageInfo("com.facebook.katana", PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    @Override
    public void restorePurchase(String code) throws Exception {
        // Restoring reuses the purchase path, with the same null check and hop to the UI thread.
        this.requestPurchase(code);
    }

    @Override
    public void getSingleRemotePixmap(final String url, final Callback<Pixmap> callback) {
        // Unlike getRemotePixmap, this thread keeps the default priority.
        Thread t = new Thread() {
            public void run() {
                Bitmap bmp = null;
                ByteArrayOutputStream outStream = null;
                try {
                    URL u = new URL(url);
                    // Same as getRemotePixmap but with no redirect step. On failure the callback
                    // receives null.
                    try (InputStream in = u.openStream()) {
                        bmp = BitmapFactory.decodeStream(in);
                    }
                    int size = bmp.getWidth() * bmp.getHeight() * 2;
                    while (true) {
                        outStream = new ByteArrayOutputStream(size);
                        if (bmp.compress(Bitmap.CompressFormat.PNG, 0, outStream)) break;
                        size = size * 3 / 2;
                    }
                    byte[] img = outStream.toByteArray();
                    Pixmap p = new Pixmap(img, 0, img.length);
                    callback.onCallback(p);
                } catch (Exception e) {
                    callback.onCallback(null);
                } finally {
                    try {
                        bmp.recycle();
                        outStream.close();
                    } catch (Exception e) {
                    }
                }
            }
        };
        t.start();
    }

    @Override
    public void consumeProducts() {
        mContext.runOnUiThread(new Runnable() {
            public void run() {
                // Runs on the UI thread and dereferences inAppHelper there, so the helper must be
                // assigned before this is called.
                inAppHelper.consumeProducts();
            }
        });
    }

    @Override
    public void consumeProduct(final Market market) {
        mContext.runOnUiThread(new Runnable() {
            public void run() {
                // Same precondition as consumeProducts; the market value is passed on unchanged.
                inAppHelper.consumeProduct(market);
            }
        });
    }

    @Override
    public void share(final Card card) {
        // Without write permission the method only asks for it and shares nothing, so sharing has
        // to be triggered again once permission is granted.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    // 22222 is the request code the activity's permission result handler receives.
                    ActivityCompat.requestPermissions(mContext, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 22222);
                }
            });
        } else {
            mContext.runOnUiThread(new Runnable() {
                public void run() {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.TITLE, "title");
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

                    // Creates an empty media store entry and gets its content URI; the JPEG is
                    // written into it and the same URI is attached to the share intent.
                    Uri uri = mContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                    // The card's image_file name is resolved inside the bundled assets under the
                    // cards folder.
                    FileHandle ext = Gdx.files.internal("cards/hidef/" + card.image_file);
                    byte[] data = ext.readBytes();
                    Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                    OutputStream outstream;
                    try {
                        outstream = mContext.getContentResolver().openOutputStream(uri);
                        // Encodes as JPEG so the bytes match the MIME type stored in the entry.
                        bmp.compress(Bitmap.CompressFormat.JPEG, 100, outstream);
                        outstream.close();
                    } catch (Exception e) {
                        System.err.println(e.toString());
                        // If the write fails, the method returns without opening the chooser.
                        return;
                    }

                    try {
                        LogUtil.i("URI: " + uri);
                        Intent i = new Intent(Intent.ACTION_SEND);
                        i.putExtra(Intent.EXTRA_STREAM, uri);
                        i.setType("image/jpeg");
                        i.putExtra(Intent.EXTRA_SUBJECT, Tools.getString("share_subject"));
                        // The body is a localized template filled with the localized name of the
                        // card's category.
                        i.putExtra(Intent.EXTRA_TEXT, Tools.getString("share_body", Tools.getString(card.getCategory())));
                        // Request code 20 is what the launcher's activity result handling
                        // receives.
                        mContext.startActivityForResult(Intent.createChooser(i, Tools.getString("share_via")), 20);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void shareImage(String subjet, String text) {

    }

    public Bitmap getScreenShot(View view) {
        View screenView = view.getRootView();
        screenView.setDrawingCacheEnabled(true);
        // Copies the drawing cache into a new bitmap, so the result stays valid after the cache is
        // disabled on the next line.
        Bitmap bitmap = Bitmap.createBitmap(screenView.getDrawingCache());
        screenView.setDrawingCacheEnabled(false);
        return bitmap;
    }

    @Override
    public void verifyStoragePermissions() {
        // Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Requests both storage permissions when write is missing; the answer arrives
        // asynchronously, so this returns before the user responds.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    mContext,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }
    }

    /**
     * Writes the bitmap as PNG into a screenshots folder at the root of external storage and
     * creates the folder if needed; write errors are printed and the File is still returned, so
     * getting it back does not mean the write succeeded.
     */
    public File store(Bitmap bm, String fileName) {
        String dirP = Environment.getExternalStorageDirectory().getAbsolutePath() + "/screenshots/";
        File dir = new File(dirP);
        if (!dir.exists())
            dir.mkdirs();
        File file = new File(dir, fileName);
        try (FileOutputStream fOut = new FileOutputStream(file)) {
            bm.compress(Bitmap.CompressFormat.PNG, 90, fOut);
            fOut.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /* Checks if external storage is available for read and write */
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        // Only the mounted state counts; read-only media and every other state give false.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    @Override
    public void pickImage(Callback<Object> pcallback) {
        // The callback goes into a static field of ImagePicker, so a second pick started before
        // the first result replaces it; 234 is the request code the launcher receives.
        ImagePicker.callback = pcallback;
        Intent chooseImageIntent = ImagePicker.getPickImageIntent(mContext);
        mContext.startActivityForResult(chooseImageIntent, 234);
    }
}
