/*
 * Backs the main screen. It holds the model, a routes adapter built over the model's route list,
 * and a Handler for posting back to the thread that built it. It refills the route list the
 * adapter shows, keeps a rolling list of formatted times, captures the activity window without its
 * status bar, and saves a bitmap as a JPEG both in app storage and in the system gallery.
 */
package com.dortabex.Main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.dortabex.R;
import com.dortabex.Util.LogUtil;
import com.dortabex.api.response.UrlData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MainPresenter {
    MainModel mainModel;
    Activity mainActivity;
    Handler handler = new Handler();
    RoutesAdapter routesAdapter;

    public MainPresenter(Activity activity) {
        mainActivity = activity;
        mainModel = new MainModel(this);
        // The adapter receives the model's own list object, and setRoutesList later refills that
        // same list.
        routesAdapter = new RoutesAdapter(mainActivity,mainModel.routesList);
    }

    /**
     * 赋值当前的线路数据
     * @param routesList
     */
    public void setRoutesList(UrlData urlData,List<UrlData> routesList, boolean onlySelect) {
        // The list is cleared first, so a null urlData throws at the next line and leaves the list
        // empty. Otherwise urlData is always entry 0, followed by routesList in order.
        mainModel.routesList.clear();
        LogUtil.i("setRoutesList urlData = "+urlData.getFoot1_url());
        mainModel.routesList.add(urlData);
        // A null or empty routesList leaves urlData as the only entry.
        if(routesList!=null&&routesList.size()!=0){
            LogUtil.i("setRoutesList routesList = "+routesList.get(0).getFoot1_url());
            mainModel.routesList.addAll(routesList);
        }
        routesAdapter.setList(mainModel.routesList,onlySelect);
        routesAdapter.notifyDataSetChanged();
    }

    /**
     * Keeps at most the 10 latest entries, dropping the oldest. Example: 12345 gives "12" from
     * /1000 and "3" from /100%10, so "12.3".
     */
    public void addNewTime(long newtime){
        String set_ten=String.valueOf(newtime/1000);
        // The tenths digit is truncated, not rounded: 12399 still gives "12.3".
        String set=String.valueOf(newtime/100%10);
        if(mainModel.list.size()>=10){
            mainModel.list.remove(0);
        }
        mainModel.list.add(set_ten+"."+set);
    }

    public  void saveImageToGallery(Context context, Bitmap bmp) {
        // The folder is named after app_name and sits under the internal files directory. mkdir
        // creates only this one level, which suffices because getFilesDir already exists.
        File appDir = new File(mainActivity.getFilesDir().getPath(), mainActivity.getResources().getString(R.string.app_name));
        if (!appDir.exists()) {
            appDir.mkdir();
        }

        // "HH" is the 24-hour clock; saves within the same second still collide.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String fileName  = formatter.format(curDate)+".jpg";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // Quality 100 is the highest JPEG quality the compressor accepts.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }


        try {
            // insertImage copies the file into the MediaStore and returns null on failure. In that
            // case the method returns before the scan broadcast and the toast.
            if (MediaStore.Images.Media.insertImage(context.getContentResolver(),
                    file.getAbsolutePath(), fileName, null) == null) {
                return;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }

        // 最后通知图库更新
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.fromFile(file));
        mainActivity.sendBroadcast(intent);

        // Only a saved file with its gallery copy gets here. Posts the toast through a Handler
        // created on the thread that built this presenter, so this method can be called from
        // another thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mainActivity,"Save",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 截屏该Activity
     * @return  去掉状态栏后的截图
     */
    public   Bitmap getScreenShot() {

        // The decor view's drawing cache covers the whole window, status bar included.
        View mView = mainActivity.getWindow().getDecorView();
        // 设置是否可以进行绘图缓存
        mView.setDrawingCacheEnabled(true);
        // 如果绘图缓存无法，强制构建绘图缓存
        mView.buildDrawingCache();
        // 返回这个缓存视图
        Bitmap mFullBitmap = mView.getDrawingCache();
        // 获取状态栏高度
        Rect mRect = new Rect();
        mainActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(mRect);
        // The top of the visible display frame is where app content starts, so its value is taken
        // as the status bar height.
        int mStatusBarHeight = mRect.top;
        // 获取屏幕宽度
        int mPhoneWidth = mainActivity.getWindowManager().getDefaultDisplay().getWidth();

        // 去掉状态栏
        Bitmap mBitmap = Bitmap.createBitmap(mFullBitmap, 0, mStatusBarHeight, mPhoneWidth,
                mainActivity.getWindowManager().getDefaultDisplay().getHeight() - mStatusBarHeight);

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            mBitmap.setConfig(Bitmap.Config.ARGB_4444);
        }
        // 销毁缓存信息
        mView.destroyDrawingCache();
        return mBitmap;
    }

}
