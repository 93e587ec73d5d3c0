/*
 * Lets a caller get an image from the system camera or the gallery picker, and saves bitmaps into
 * DCIM/Camera. getImage shows a two-item chooser that leads to getImageWithCamera or
 * getImageWithAlbum. Each of these checks and sets the busy flag under the instance lock, then
 * posts an activity launch to the UI thread with request code 10000 or 10001. The camera path
 * stores its output Uri in the static imageUri, which getImageUri reads. reSetGetImage clears both
 * the flag and the Uri, whether it is called directly, after a failed launch, or by
 * checkNeedReSetGetImage.
 */
package com.fennolor.sdk.photo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 提供获取系统拍照图片和相册导入图片方式
 * 系统默认：10000为拍照完成回调值；10001为相册选取完成回调值
 * 
 * 通过调用getImage（或getImageWithCamera或getImageWithAlbum）可直接调出拍照界面或相册选取界面
 * 获取成功后，可通过getImageUri获取拍摄图片的uri
 * 
 * 调用checkNeedReSetGetImage累计达到TRY_TIMES次后会自动调用reSetGetImage进行重置，也可主动调用reSetGetImage
 * 
 */
public class ZLPhotoUtils {
	private static final String TAG = ZLPhotoUtils.class.getSimpleName();
	
	/**
	 * Created lazily by getInstance, but the constructor is public, so other instances can exist.
	 * Each instance has its own busy flag, while imageUri and reSetTimes are static and shared by
	 * all of them.
	 */
	private static ZLPhotoUtils instance;
	
	public static String INTENT_GETIAMGE_TYPE_NAME = "get_image_type";
	
	/**
	 * Request codes handed to startActivityForResult; the host's onActivityResult gets the same
	 * value back and can tell a camera result (10000) from a gallery result (10001).
	 */
	public final static int GETIAMGE_WITH_CAMERA = 10000;
	
	public final static int GETIAMGE_WITH_ALBUM = 10001;
	
	public static String GETIMAGE_ACTIVITY_ERROR = "get image activity error!";
	
	public static String GETIMAGE_PARAMS_ERROR = "get image params error!";
	
	public static String GETIMAGE_STATE_ERROR = "get image state error!";

	public static String SAVEIMAGE_ERROR = "save image error!";
	
	public static String SAVEIMAGE_PARAMS_ERROR = "save image params error!";
	
	public static String SAVEIMAGE_GET_PERMISSION_ERROR = "save image get permission error!";
		
	/**
	 * Set only by the camera launch, to the MediaStore or file Uri the camera is told to write
	 * into; reSetGetImage sets it back to null.
	 */
	private static Uri imageUri;
	
	/** 拍摄出现卡顿，重置次数标识 */
	private static int reSetTimes;
	
	/**
	 * 以下变更为确保和优化拍照和相册有用，请注意以下操作：
	 * 使用之前，请将此参数置为false，并重置imageUri为null；
	 * 使用完成后，请将此参数置为false，并重置imageUri为null；
	 */
	private boolean _getImage = false;
	
	private final int TRY_TIMES = 5;
	
	private static String GET_IAMGE_CAMERA_STR = "拍攝照片";
	private static String GET_IAMGE_ALBUM_STR = "相冊導入";
	
	public ZLPhotoUtils(){
		
	}
	
	public static ZLPhotoUtils getInstance(){
		synchronized (ZLPhotoUtils.class) {
			if(instance == null){
				instance = new ZLPhotoUtils();
			}
			
			return instance;			
		}
	}
		
	/**
	 * 获取当前拍摄或相册选择的图片uri
	 * @return
	 */
	public Uri getImageUri(){
		return imageUri;
	}
	

	/**
	 * 是否正在获取图片
	 * false：可以开始选择操作 
	 * true：正在获取图片，需要等待本次结束后再操作
	 * @return
	 */
	public boolean isGetImage() {
		return _getImage;
	}

	/**
	 * 设置是否在获取图片，可使用该方法，主动进行重置
	 * @param _getImage 是否正在获取图片
	 */
	public void setGetImage(boolean _getImage) {
		this._getImage = _getImage;
	}
	
	public interface ZLSaveImageCallBack{
		
		public void onSuccess();
		
		public void onFail(String msg);
	}
	
	/**
	 * 调用相册或拍照入口
	 * @param mActivity
	 */
	public void getImage(final Activity mActivity){
		if(null == mActivity){
			Log.e(TAG, "getImage error!  :" + GETIMAGE_PARAMS_ERROR);	
			return;
		}

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);
		String[] items = new String[] {GET_IAMGE_CAMERA_STR, GET_IAMGE_ALBUM_STR};
		// The index follows the order of the items array: 0 is the camera entry and 1 the album
		// entry, so reordering the array changes what each row starts.
		alertDialog.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					getImageWithCamera(mActivity);
					break;
				case 1:
					getImageWithAlbum(mActivity);
					break;
				default:
					break;
				}
			}
		}).show();
		
	}
	
	/**
	 * 保存Bitmap到相册
	 * @param mActivity
	 * @param bitmap
	 * @return
	 */
	public void saveBitmaptoAlbum(Activity mActivity,Bitmap bitmap,String imageName,ZLSaveImageCallBack zlSaveImageCallBack) {
		synchronized (this) {
			if(null == mActivity || null == bitmap || null == zlSaveImageCallBack){
				Log.e(TAG, "saveBitmaptoAlbum error!  :" + SAVEIMAGE_PARAMS_ERROR);
				if (null != zlSaveImageCallBack) {
					zlSaveImageCallBack.onFail(SAVEIMAGE_PARAMS_ERROR);
				}
				return;
			}
			
			// The whole write and both callbacks run on the UI thread, whatever thread the caller
			// used.
			mActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					try {
						String fileName = null;
						//系统相册目录
						String galleryPath= Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath()+File.separator+"Camera";
						// 声明文件对象
						File file = null;
						// 声明输出流
						FileOutputStream outStream = null;

						// 相册目录不存在时先创建
						File fileDir = new File(galleryPath);
						if(!fileDir.exists()){
							// mkdir creates only the last folder level and its result is not
							// checked. If the folder cannot be made, the stream below throws an
							// IOException and onFail is called.
							fileDir.mkdir();
						}
						// A null or empty name falls back to the current time in milliseconds, so
						// an unnamed save at 1234567 ms becomes "1234567.png". A given name
						// "cover" becomes "cover.png" and overwrites any earlier file of that
						// name.
						if (imageName != null && !TextUtils.isEmpty(imageName)) {
							fileName = imageName + ".png";
						}else {
							fileName = String.valueOf(System.currentTimeMillis()) + ".png";
						}
						file = new File(fileDir, fileName);

						// 获得输出流，覆盖写入文件
						outStream = new FileOutputStream(file);
						// PNG is lossless, so Bitmap.compress ignores the quality value 80; the
						// boolean result decides which callback fires below.
						boolean isGetImgSuc = bitmap.compress(Bitmap.CompressFormat.PNG, 80, outStream);

						outStream.flush();
						outStream.close();

						Uri uri = Uri.fromFile(file);
						// Asks the media scanner to index the new file so the gallery shows it;
						// the broadcast is sent even when compress returned false.
						mActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
						
						if(isGetImgSuc){
							zlSaveImageCallBack.onSuccess();
						}else {
							zlSaveImageCallBack.onFail(SAVEIMAGE_ERROR);
						}
					} catch (IOException e) {
						e.printStackTrace();
						zlSaveImageCallBack.onFail(SAVEIMAGE_ERROR);
					}
				}
			});
		}
		
		
	}
	
	/**
	 * 每次调用累计一次，达到TRY_TIMES次后进行重置
	 */
	public void checkNeedReSetGetImage(){
		// The counter is static, so it survives across instances. With TRY_TIMES at 5, calls one
		// to four only count up; the fifth sets the counter back to 0 and clears the busy flag and
		// imageUri.
		reSetTimes++;
		if(reSetTimes >= TRY_TIMES){
			reSetTimes = 0;
			reSetGetImage();
		}
	}
		
	/**
	 * 调用系统拍摄照片工具
	 * 该方法补充提供在已有相册入口的项目中，需要单独调起拍摄功能，请与相册同样方式使用
	 * @param mActivity
	 * @return
	 */
	public void getImageWithCamera(final Activity mActivity){
		synchronized (this) {
			
			// The check and the set are in the same synchronized block, so of two callers on one
			// instance only one starts a request until the flag is cleared.
			if(isGetImage()){
				Log.e(TAG, "getImageWithCamera error!  :" + GETIMAGE_STATE_ERROR);
				return;
			}
			
			setGetImage(true);
			onStartGetImageWithCamera(mActivity);
			
		}

	}
	
	/**
	 * 调用系统相册
	 * 该方法补充提供在已有相册入口的项目中，需要单独调起相册功能，请与拍摄同样方式使用
	 * @param mActivity
	 * @return
	 */
	public void getImageWithAlbum(final Activity mActivity){
		synchronized (this) {
			
			// Shares the busy flag with the camera path, so a pending camera request also blocks
			// the album, and the reverse.
			if(isGetImage()){
				Log.e(TAG, "getImageWithAlbum error!  :" + GETIMAGE_STATE_ERROR);
				return;
			}
			
			setGetImage(true);
			onStartGetImageWithAlbum(mActivity);
			
		}
		
	}
	
	/**
	 * 重置是否在获取图片，可使用该方法，主动进行重置
	 */
	public void reSetGetImage() {
		
		setGetImage(false);
		
		imageUri = null;
	}
	
	private void onStartGetImageWithCamera(final Activity mActivity){

		
		// The caller has already set the flag, so an exception here must reset it, which the catch
		// does.
		mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	try {
                	Uri imageUri;
                	Intent intent;
                	String fileName =null;
                	if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                		String dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString();
                		String folderName = dcim+"/Camera";
                		// The name uses seconds, not milliseconds: at 1234567 ms the file is
                		// "zl_Camera_1234.jpg", so two captures in the same second get the same
                		// name.
                		fileName = folderName + "/"+ "zl_Camera_" +(System.currentTimeMillis()/1000) + ".jpg";
                		File folder = new File(folderName);
                		if(!folder.exists()){
                			folder.mkdir();
                		}
                		File out = new File(fileName);
                		 intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                		ContentValues contentValues = new ContentValues();
                		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
                			// MediaStore refuses DATA from Android 10 on: the same file by name and folder.
                			contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, out.getName());
                			contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/Camera");
                		}else {
                			contentValues.put(MediaStore.Images.Media.DATA, out.getAbsolutePath());
                		}
            	        imageUri = mActivity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            	            contentValues);
                	}else {
                		String folderName =Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString()+"/Camera";
                		fileName =folderName + "/"+ "zl_Camera_" +(System.currentTimeMillis()/1000) + ".jpg";
                		File folder = new File(folderName );
                		if(!folder.exists()){
                			folder.mkdir();
                		}
                		File out = new File(fileName);
                		 intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                		 imageUri = Uri.fromFile(out);
                	}
                	
                    // The local imageUri shadows the static field. This copy is what getImageUri
                    // returns and what the camera gets as its output target.
                    ZLPhotoUtils.imageUri = imageUri;
                    intent.putExtra("orientation", 0);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, ZLPhotoUtils.imageUri); // 指定图片输出地址
                    
                    mActivity.startActivityForResult(intent, GETIAMGE_WITH_CAMERA);
                } catch (Exception exception) {
                    exception.printStackTrace();
                    Log.e(TAG, "onStartGetImageWithCamera error!  :" + GETIAMGE_WITH_CAMERA);
                    reSetGetImage();
                }
            }
        });
	}
	
	private void onStartGetImageWithAlbum(final Activity mActivity) {
		mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	try {
                	// ACTION_PICK on the images collection opens a gallery picker; no output Uri
                	// is prepared and imageUri is left as it was.
                	Intent localIntent = new Intent(Intent.ACTION_PICK);
                	localIntent.setType("image/*");
                	localIntent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    mActivity.startActivityForResult(localIntent, GETIAMGE_WITH_ALBUM);
                } catch (Exception exception) {
                    exception.printStackTrace();
                    Log.e(TAG, "onStartGetImageWithAlbum error!  :" + GETIAMGE_WITH_ALBUM);
                    reSetGetImage();
                }
            }
        });
	}
	
	
}
