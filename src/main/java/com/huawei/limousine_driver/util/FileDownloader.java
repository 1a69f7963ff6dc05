/*
 * Downloads images over HTTP GET and saves them as bitmaps under a given directory. The shared
 * instance from getInstance keeps only the application context. downloadFile copies each request
 * into a fresh instance and runs that instance's downloadImgRunable on a new thread. That runnable
 * expects a JSON body whose data field holds URL-encoded base64 image bytes, and it reports to the
 * listener. downloadFileSync instead decodes the raw response body as an image on the caller's
 * thread. Both paths fetch through getImage and write through saveFile, which reads the
 * fileSavePath field, so that field must be set first.
 */
package com.huawei.limousine_driver.util;

import Decoder.BASE64Decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.mjet.utility.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

/**
 * 文件下载工具类
 */
public class FileDownloader 
{
	/**
	 * These fields hold one request. downloadFile gives each request its own instance, whose
	 * background task reads them when it runs.
	 */
	private FileDownloadListener fileDownloadListener;
	private Context mContext;
	private  String downloadUrl;
	private  String fileSavePath;
	private  String fileName;
	
	/**
	 * Created lazily in the synchronized getInstance and reused afterwards.
	 */
	private static FileDownloader instance;

	public interface FileDownloadListener {
		/**
		 * 接口方法
		 * 下载结果
		 */
		public void donwloadComplete(int code,String url);
	}

	public synchronized static FileDownloader getInstance(Context context) {
		if (null == instance) {
			instance = new FileDownloader(context);
		}
		return instance;
	}

	private FileDownloader(Context context) {
		// Keeps the application context, so an Activity passed in is not held by the singleton.
		mContext = context.getApplicationContext();
	}
	/**
	 * 初始化存储图片的文件夹
	 */
	public static void initImgDir()
	{
		String sdcard = FileUtils.getSDCardPath();
		String path = sdcard + ".bocarDriver" + File.separator;
		File file=new File(path);
		if (!file.exists())
		{
			file.mkdir();
		}
		// mkdir creates one level only, so the parent folder is made before the image folder.
		path = path + "image" + File.separator;
		file=new File(path);
		if (!file.exists())
		{
			file.mkdir();
		}
	}
	/**
	 * 异步下载
	 * @param downloadUrl 远程下载地址
	 * @param fileSavePath 本地存储路径
	 * @param fileName 文件名称
	 * @param downloadListener 
	 */
	public void downloadFile(String downloadUrl,String fileSavePath,String fileName,FileDownloadListener downloadListener)
	{
		// A separate instance per call keeps concurrent requests from overwriting one another's
		// URL, path, name and listener; its runnable reads the fields of that instance.
		FileDownloader request=new FileDownloader(mContext);
		request.downloadUrl=downloadUrl;
		request.fileSavePath=fileSavePath;
		request.fileName=fileName;
		request.fileDownloadListener=downloadListener;
		new Thread(request.downloadImgRunable).start();
	}
	public boolean downloadFileSync(String downloadUrl,String fileSavePath,String fileName)
	{
		// saveFile reads this field, so it must be set before saving. Calling this on the shared
		// instance also changes the path for later saveFile calls on it.
		this.fileSavePath=fileSavePath;
		boolean success=false;
		try {
			byte[] data = getImage(downloadUrl);
			if (data != null)
			{
				// Here the response is treated as raw image bytes. success becomes true only if
				// the bytes arrive, decode to a bitmap and are saved.
				Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				if (bitmap != null)
				{
					if(saveFile(bitmap, fileName))
					{
					success=true;
					}
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return success;
	}
	
	/**
	 * 异步下载任务：解析返回的 JSON 中的 data 字段并解码为图片保存
	 */
	private Runnable downloadImgRunable = new Runnable()
	{

		String name;
		String url;

		@Override
		public void run()
		{
			try 
			{
				// The request fields are copied at the start of run, on the background thread.
				url=downloadUrl;
				name=fileName;
				byte[] data = getImage(url);
				if (data != null)
				{
					ObjectMapper objectMapper=new ObjectMapper();
					JsonNode node = objectMapper.readValue(
							new String(data, "utf-8"), JsonNode.class);
					// If the body has no data text, textValue gives null and URLDecoder.decode
					// throws; the exception is caught below.
					String strResult = node.path("data").textValue();
					String strDecode = URLDecoder.decode(strResult, "utf-8");
					
					Decoder.BASE64Decoder base64Decoder = new Decoder.BASE64Decoder();
					byte[] img = base64Decoder.decodeBuffer(strDecode);
					
					Bitmap bitmap = BitmapFactory.decodeByteArray(img, 0, img.length);
					if (bitmap != null)
					{
						if(saveFile(bitmap, name))
						{
						// Code 200 is reported only after the bitmap has been saved.
						fileDownloadListener.donwloadComplete(200,url);
						}
					}

				}
				
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			fileDownloadListener.donwloadComplete(206,downloadUrl);

		}

	};

	/**
	 * 得到图片二进制
	 * 
	 * @param path
	 *            图片url地址
	 * @return
	 */
	public byte[] getImage(String path)
	{
		URL url = null;
		try
		{
			// Returns the body only for response code 200. A bad URL, a connection setup failure,
			// any other status or an I/O error returns null after printing the stack trace.
			url = new URL(path);
		} catch (MalformedURLException e)
		{
			e.printStackTrace();
			return null;
		}
		HttpURLConnection conn = null;
		try
		{
			conn = (HttpURLConnection) url.openConnection();
			// Connecting waits at most 5000 ms, each read at most 20000 ms as HttpUtils does.
			conn.setConnectTimeout(5 * 1000);
			conn.setReadTimeout(20 * 1000);
			conn.setRequestMethod("GET");
		} catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}
		InputStream inStream = null;
		try
		{
			// The stream is requested before the status is read, so statuses of 400 and above
			// throw IOException here. The catch then closes the stream and disconnects.
			inStream = conn.getInputStream();
			if (conn.getResponseCode() == 200 && inStream != null)
			{
				byte[] bs = readStream(inStream);
				inStream.close();
				return bs;
			} else
			{
				inStream.close();
				conn.disconnect();
			}
		} catch (IOException e)
		{
			e.printStackTrace();
			try
			{
				if (inStream != null)
				{
					inStream.close();
				}
				conn.disconnect();
			} catch (IOException e1)
			{
				e1.printStackTrace();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			try
			{
				if (inStream != null)
				{
					inStream.close();
				}
				conn.disconnect();
			} catch (IOException e1)
			{
				e1.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 数据流读取
	 * 
	 * @param inStream
	 * @return 字节数组
	 * @throws Exception
	 */
	public static byte[] readStream(InputStream inStream) throws Exception
	{
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		// Reads up to 1024 bytes at a time until end of stream and holds the whole body in memory;
		// the caller closes the input stream.
		while ((len = inStream.read(buffer)) != -1)
		{
			outStream.write(buffer, 0, len);
		}
		outStream.close();
		return outStream.toByteArray();
	}

	/**
	 * 保存图片
	 */
	public boolean saveFile(Bitmap bm, String fileName) throws IOException
	{
		// Creates only the last directory level. fileSavePath is joined directly to fileName, so
		// it needs a trailing separator: "/a/img/" + "b.png" gives "/a/img/b.png".
		File dir=new File(fileSavePath);
		if (!dir.exists()) 
		{
			dir.mkdir();
		}
		return HeadImgManager.saveMyBitmap(bm, fileSavePath+fileName);
	}
}
