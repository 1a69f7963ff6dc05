/*
 * Fetches, caches, loads, crops and uploads head images keyed by a work number, all sharing one
 * file per work number at getImgSaveDir() plus "<workNo>.jpg". Downloads build an encrypted
 * showPic URL and hand it to FileDownloader, which saves under the name that
 * getImgSavePath(workNo, "jpg") later reads. Loaders decode that file and pass it through
 * toRoundBitmap to get a circular bitmap. getworkNoHeadImgFileUpdate tells callers whether the
 * cached file is a day old or more, and uploadHeadImg sends the same file Base64-encoded.
 */
package com.huawei.limousine_driver.util;

import Decoder.BASE64Encoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.huawei.limousine_driver.MyApplication;
import com.huawei.limousine_driver.ParamsBuilder;
import com.huawei.mjet.utility.Commons;
import com.huawei.mjet.utility.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

public class HeadImgManager {
	/**
	 * Null or empty lists do nothing, and entries that Common.isNull flags are skipped; every
	 * other entry starts its own download, all reporting to the same listener.
	 */
	public static void downloadPassagerHeadImgList(Context context, List<String> workNoList, FileDownloader.FileDownloadListener listener) {
		if (workNoList != null && workNoList.size() > 0) {
			for (String workNo : workNoList) {
				if (Common.isNull(workNo)) {
					continue;
				}
				downloadPassagerHeadImg(context, workNo, listener);
			}
		}
	}
	
	public static void downloadPassagerHeadImg(Context context, String workNo, FileDownloader.FileDownloadListener listener) {
		String strSavePath = getImgSaveDir();
		// The file name workNo + ".jpg" inside getImgSaveDir() must stay in step with
		// getImgSavePath(workNo, "jpg"), or the loaders will not find the file.
		FileDownloader.getInstance(context).downloadFile(getPassagerHeadImgDownloadUrl(workNo), strSavePath, workNo + ".jpg", listener);
	}
	
	/**
	 * Blocking variant; it returns whatever downloadFileSync reports, so callers should run it off
	 * the UI thread.
	 */
	public static boolean downloadPassagerHeadImgSync(Context context, String workNo) {
		String strSavePath = getImgSaveDir();
		 return FileDownloader.getInstance(context).downloadFileSync(getDriverHeadImgDownloadUrl(workNo), strSavePath, workNo + ".jpg");
	}
	
	
	
	public static void downloadDriverHeadImgList(Context context, List<String> workNoList, FileDownloader.FileDownloadListener listener) {
		if (workNoList != null && workNoList.size() > 0) {
			for (String workNo : workNoList) {
				if (Common.isNull(workNo)) {
					continue;
				}
				downloadDriverHeadImg(context, workNo, listener);
			}
		}
	}
	
	public static void downloadDriverHeadImg(Context context, String workNo, FileDownloader.FileDownloadListener listener) {
		String strSavePath = getImgSaveDir();
		FileDownloader.getInstance(context).downloadFile(getDriverHeadImgDownloadUrl(workNo), strSavePath, workNo + ".jpg", listener);
	}
	
	public static boolean downloadDriverHeadImgSync(Context context, String workNo) {
		String strSavePath = getImgSaveDir();
		 return FileDownloader.getInstance(context).downloadFileSync(getDriverHeadImgDownloadUrl(workNo), strSavePath, workNo + ".jpg");
	}
	
	/**
	 * Null or empty work numbers and files that cannot be decoded both yield null; otherwise the
	 * cached JPEG is returned cropped to a circle.
	 */
	public static Bitmap getWorkNoHeadImg(String workNo) {
		Bitmap bitmap = null;
		if (workNo != null && workNo.length() >= 1) {
			String strSavePath = getImgSavePath(workNo, "jpg");
			Bitmap loacalBitmap = getLoacalBitmap(strSavePath);
			if (loacalBitmap != null) {
				bitmap = toRoundBitmap(loacalBitmap);
			}
		}
		
		return bitmap;
	}
	
	public static String getImgSavePath(String workNo, String fileExtension) {
		return FileUtils.getSDCardPath() + ".bocarDriver" + File.separator + "image" + File.separator + workNo + "." + fileExtension;
	}
	
	public static String getImgSaveDir() {
		return FileUtils.getSDCardPath() + ".bocarDriver" + File.separator + "image" + File.separator;
	}
	
	
	public static String getPassagerHeadImgDownloadUrl(String workNo) {
		String encodeWorkNo = "null";
		try {
			// The work number is encrypted with DESUtil and then URL-encoded so the result can be
			// placed in the photoPath query parameter.
			encodeWorkNo = URLEncoder.encode((new DESUtil("DESKEY00")).encryptStr(workNo), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return MyApplication.getInstance().getUrl("showPic?photoPath=" + encodeWorkNo + "&meapLoginCheck=false");
	}
	
	public static String getDriverHeadImgDownloadUrl(String workNo) {
		String encodeWorkNo = "null";
		try {
			encodeWorkNo = URLEncoder.encode((new DESUtil("DESKEY00")).encryptStr(workNo), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return MyApplication.getInstance().getUrl("showPic?photoPath=" + encodeWorkNo + "&meapLoginCheck=false");
	}
	
	/**
	 * A true result only means the request was queued with UploadUtils; the server's answer
	 * arrives through the listener.
	 */
	public static boolean uploadHeadImg(Context context, String workNo, IRequestListener listener) {
		String headImgPath = getImgSavePath(workNo, "jpg");
		File file = new File(headImgPath);
		String fileName = 	file.getName();
		FileInputStream fis = null;
		try {
            fis = new FileInputStream(file);
            // The whole file is read into one buffer sized by available(), which for a local file
            // is its length.
            int size = fis.available();
            byte[] buffer = new byte[size];
            fis.read(buffer);
            Commons.closeInputStream(fis);
            BASE64Encoder encoder = new BASE64Encoder();
            String content = encoder.encode(buffer);
            // The limit is on the Base64 text, 2 * 1024 * 1024 = 2,097,152 characters; since
            // Base64 adds a third, files above roughly 1.5 MB are refused.
            if (content.length() > 1024 * 1024 * 2) {
            	return false;
            }
            
            List<NameValuePair> param = ParamsBuilder.create().addParam("workNo", workNo).addParam("filename", fileName).addParam("content", content);
            UploadUtils.uploadContentAsync(context, MyApplication.getInstance().getUrl("app/driver/upload_photo.do"), param, listener);
            return true;
        } catch (Exception e) {
        	e.printStackTrace();
        	Log.i("PhoneActivity", "upload exception:" + e.toString());
        } finally {
        	if (fis != null) {
        		try {
        			fis.close();
        		} catch (IOException e) {
        			e.printStackTrace();
        		}
        	}
        }
		Commons.closeInputStream(fis);
		return false;
	}
	
	/**
	 * Does the same job as getWorkNoHeadImg but opens the stream itself; it returns null when the
	 * file is missing or does not decode.
	 */
	public static Bitmap getworkNoHeadImgBitmap(String workNo) {
		String strSavePath = getImgSavePath(workNo, "jpg");
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(strSavePath);
			Bitmap bitmap = BitmapFactory.decodeStream(fis);
			if (bitmap != null) {
				bitmap = toRoundBitmap(bitmap);
				return bitmap;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		Commons.closeInputStream(fis);
		return null;
	}
	
	/*
	 * 加载本地图片
	 */
	private static Bitmap getLoacalBitmap(String url) {
		// Returns null when the file does not exist or BitmapFactory cannot decode it.
		Bitmap bitmap = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(url);
			bitmap = BitmapFactory.decodeStream(fis);
			Commons.closeInputStream(fis);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Commons.closeInputStream(fis);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
        return bitmap;
    }
	
	/*
	 * 头像是否超过闲置时长，默认超过一天
	 * True 需要下载，FALSE 不需要下载
	 */
	public static boolean getworkNoHeadImgFileUpdate(String workNo) {
		// File.lastModified() returns 0 for a missing file, so the age comes out huge and the
		// method returns true, asking for a download.
		String strSavePath = getImgSavePath(workNo, "jpg");
		File file = new File(strSavePath);
		if (file != null) {
			long laseModified = file.lastModified();
			
			long currentTime = System.currentTimeMillis();
			long divTime = currentTime - laseModified;
			// 1000 * 60 * 60 * 24 = 86,400,000 ms; a file saved less than one day ago is kept.
			if (divTime < 1000 * 60 * 60 * 24) {
				return false;
			}
		}
		
		return true;
	}
	
	/*
	 * 照片转换成圆形
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		// Crops the largest centred square (top-aligned for portrait images) and masks it to a
		// circle whose diameter is the shorter side.
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float roundPx;
		float left,top,right,bottom,dst_left,dst_top,dst_right,dst_bottom;
		// Portrait or square: the top width-by-width square is kept, and height is set to width so
		// the output is square.
		if (width <= height) {
			roundPx = width / 2;
			top = 0;
			bottom = width;
			left = 0;
			right = width;
			height = width;
			dst_left = 0;
			dst_top = 0;
			dst_right = width;
			dst_bottom = width;
		} else {
			roundPx = height / 2;
			// Landscape: equal strips are cut from the left and right, so for 300x200 clip is 50,
			// src is (50,0,250,200), dst is (0,0,200,200) and roundPx is 100.
			float clip = (width - height) / 2;
			left = clip;
			right = width - clip;
			top = 0;
			bottom = height;
			width = height;
			dst_left = 0;
			dst_top = 0;
			dst_right = height;
			dst_bottom = height;
		}
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		final Paint paint = new Paint();
		final Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
		final Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right, 
				(int) dst_bottom);
		final RectF rectF = new RectF(dst);
		paint.setAntiAlias(true);
		// The output starts fully transparent so that pixels outside the circle stay see-through.
		canvas.drawARGB(0, 0, 0, 0);
		// A rounded rectangle whose corner radius is half its side is a full circle, and it acts
		// as the mask.
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		// SRC_IN keeps the bitmap's pixels only where the circle was painted, so this must come
		// after drawRoundRect.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, dst, paint);
		return output;
	}
	
	public static boolean saveMyBitmap(Bitmap mBitmap, String bitName) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(bitName);
			// Writes JPEG at quality 100 and returns compress's result; the stream is always
			// closed in the finally block, including on success.
			return mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
