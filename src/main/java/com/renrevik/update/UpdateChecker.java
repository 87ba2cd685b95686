/*
 * Checks a server for a newer app build, then leads the user through downloading or installing it.
 * startCheck runs checkTask on a pooled worker thread. checkUpdate resolves baseUrl, fetches and
 * parses version.xml, compares versions, confirms the package size with a HEAD request and looks
 * for an existing download, then returns 0, 1 or 2. checkTask posts the matching dialog to
 * handler, and startDownload hands baseUrl plus apkName to an ApkDownloader. Fields set by
 * checkUpdate are read later by these callbacks.
 */
package com.renrevik.update;

import android.app.Activity;
import android.os.Handler;

import com.renrevik.MainApp;
import com.renrevik.base.ObjectPool;
import com.renrevik.prefs.AppCache;
import com.renrevik.util.DateUtils;
import com.renrevik.util.NetworkUtil;
import com.renrevik.util.StringUtils;
import com.renrevik.util.XmlUtils;
import com.renrevik.everyday.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public final class UpdateChecker
{
	
	private ApkDownloader downloader;
	public String apkName;
	/**
	 * Text of each info element from the last newer-version document, joined with newlines for the
	 * prompt.
	 */
	private ArrayList<String> updateInfos;
	private String latestVersion;
	private int apkSize;
	/**
	 * version.xml and the package name are appended to this directly, so any separator must
	 * already be part of it.
	 */
	private String baseUrl;
	private Activity activity;
	DownloadProgressHelper downloadDialog;
	private Handler handler;
	
	public UpdateChecker(Activity activity)
	{
		this.activity = activity;
		downloadDialog = new DownloadProgressHelper();
		// new Handler() binds to the constructing thread's Looper, which then runs the dialog
		// posts from checkTask; that thread must have a Looper.
		handler = new Handler();
	}
	
	
	/**
	 * 汇总应用信息：版本号/机器码等，从服务器检索到新版本信息URL
	 */
	private boolean requestVersionInfo()
	{
		MainApp mainApp = MainApp.getInstance();
		
		// Builds the form body from the app version, both channel values, the device id, the
		// package name and the current time in milliseconds.
		String params = StringUtils.format("v=%s&c=%s&pc=%s&i=%s&p=%s&t=%s", 
				mainApp.getString(R.string.app_version),
				mainApp.getChannel(), 
				mainApp.readChannelFromManifest(),
				mainApp.deviceId,
				mainApp.getPackageName(),
				String.valueOf(System.currentTimeMillis()));
		
		try
		{
			String result = NetworkUtil.post(activity.getString(R.string.update_server_url), params);
			try
			{
				JSONObject json = new JSONObject(result);
				String code = json.getString("code");
				// Any non-empty code, even an error, stamps today's check time, so checkUpdate
				// skips this request for the rest of the day.
				if (code != null && code.length() > 0)
				{
					AppCache.getInstance().setUpdateTime(new Date().getTime());
				}
				
				// Only "ok" stores the result as baseUrl; other codes and IO errors return false
				// and leave baseUrl as it was.
				if ("ok".equals(code))
				{
					baseUrl = json.getString("result");
					return true;
				}
			}
			catch (JSONException e)
			{
				return false;
			}
		}
		catch (IOException ignore)
		{}
		return false;
	}
	
	/**
	 *  获取-更新文档
	 */
	private Document fetchVersionXml()
	{
		InputStream is = null;
		Document doc = null;
		try
		{
			URI uri = new URI(baseUrl + "version.xml");
			HttpRequestBase request = new HttpGet(uri);
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
			HttpConnectionParams.setSoTimeout(httpParameters, 5000);
			HttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpResponse response = httpClient.execute(request);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();
			
			DocumentBuilderFactory df = DocumentBuilderFactory.newInstance();
			df.setValidating(false);
			df.setIgnoringComments(true);
			df.setIgnoringElementContentWhitespace(true);
			DocumentBuilder db = df.newDocumentBuilder();
			// never resolve external entities
			db.setEntityResolver(new EntityResolver()
			{
				@Override
				public InputSource resolveEntity(String publicId, String systemId)
				{
					return new InputSource(new StringReader(""));
				}
			});
		 	doc = db.parse(is);
		}
		catch (Exception e)
		{
			// Any network or parse failure leaves doc null, which checkUpdate treats as no update.
			e.printStackTrace();
		} 
		finally
		{
			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (IOException ignore)
				{}
			}
		}
		
		return doc;
	}
	
	/**
	 * Maps checkUpdate's result: 0 clears the cached url, 1 offers the download, and 2 offers to
	 * install the file already on disk.
	 */
	Runnable checkTask = new Runnable()
	{
		@Override
		public final void run()
		{
			int result = checkUpdate();
			// no update available: clear the cached update url
			if (result == 0)
			{
				AppCache.getInstance().setUpdateUrl(null);
			}
			
			switch (result)
			{
				// new version available
				case 1:
				{
					// Dialogs are posted to handler because this code runs on a pooled worker
					// thread.
					handler.post(new Runnable()
					{
						@Override
						public final void run()
						{
							String message = updateInfos == null ? "" : StringUtils.join(updateInfos.toArray(new String[updateInfos.size()]), "\n");
							downloadDialog.showAlertDialog(activity, message, new Runnable()
							{
								@Override
								public final void run()
								{
									startDownload();
								}
								
							}, new Runnable()
							{
								@Override
								public final void run()
								{
									// cancel
								}
								
							});
						}
						
					});
					
					break;
				}
				// new version already downloaded
				case 2:
				{
					handler.post(new Runnable()
					{
						@Override
						public final void run()
						{
							downloadDialog.showConfirmDialog(activity, latestVersion, new Runnable()
							{
								@Override
								public final void run()
								{
									File apkFile = new File(ApkDownloader.getSaveDirectory(), ApkDownloader.apkFileName);
									ApkDownloader.installApk(activity, apkFile);
								}
								
							}, new Runnable()
							{
								@Override
								public final void run()
								{
								}
								
							});
						}
						
					});
					
					break;
				}
				
			}
			
		}
		
	};
	
	public final int checkUpdate()
	{
		// Within the same calendar day as the last answered request, the cached url is reused; it
		// was set to null after a check that found no update.
		if (DateUtils.isSameDay(new Date(AppCache.getInstance().getUpdateTime()), new Date()))
		{
			baseUrl = AppCache.getInstance().getUpdateUrl();
		}
		else
		{
			requestVersionInfo();
		}
		
		// 获取-更新文档
		if (!StringUtils.isBlank(baseUrl))
		{
			Document doc = fetchVersionXml();
			if (doc != null)
			{
				// latestVersion
				Element rootElement = doc.getDocumentElement();
				if (rootElement != null && rootElement.getTagName().equals("qdd"))
				{
					Element element = XmlUtils.findFirstElementByTag(rootElement, "version");
					if (element != null)
					{
						latestVersion = XmlUtils.getNodeText(element);
					}
					
					element = XmlUtils.findFirstElementByTag(rootElement, "packname");
					if (element != null)
					{
						apkName = XmlUtils.getNodeText(element);
					}
					element = XmlUtils.findFirstElementByTag(rootElement, "bytes");
					if (element != null)
					{
						try
						{
							apkSize = Integer.parseInt(XmlUtils.getNodeText(element));
						}
						catch (NumberFormatException e)
						{
							apkSize = 0;
						}
					}
				}
				
			}
			
			// local and server version compare
			if (doc != null && latestVersion != null 
					&& compareVersion(activity.getString(R.string.app_version), latestVersion) < 0)
			{
				// Reached only when the local version is older, e.g. 1.2.3 against 1.2.10 gives
				// -1, because parts compare as integers.
				updateInfos = parseUpdateInfos(doc);
			}
			else
			{
				return 0;
			}
			
			// apk文件校验
			ApkDownloader.apkFileName = StringUtils.format(ApkDownloader.apkFileName, activity.getString(R.string.public_app_language));
			String downloadPath = baseUrl + apkName;
			
			HttpURLConnection con = null;
			
			try
			{
				URL url = new URL(downloadPath);
				con = (HttpURLConnection) url.openConnection();
				// HEAD fetches only the headers; unless the server's Content-Length equals the
				// bytes value from version.xml, the check ends with 0.
				con.setRequestMethod("HEAD");
				int contentLength = con.getContentLength();
				if (apkSize != contentLength)
				{
					return 0;
				}
			}
			catch (IOException e)
			{
				return 0;
			}
			finally
			{
				if (con != null)
					con.disconnect();
			}
			
			File apkFile = new File(ApkDownloader.getSaveDirectory(), ApkDownloader.apkFileName);
			// An earlier download is recognised by size alone, e.g. a 1048576-byte file with a
			// bytes value of 1048576 returns 2 and skips downloading.
			if (apkFile.exists() && apkFile.length() == apkSize)
			{
				return 2;
			}
			
			// Cached so a later check on the same day can skip requestVersionInfo and reuse this
			// url.
			AppCache.getInstance().setUpdateUrl(baseUrl);
			return 1;
			
		}
		
		return 0;
		
	}
	
	public final void startDownload()
	{
		downloader = new ApkDownloader(activity, downloadDialog, apkSize);
		String newVersionUrl = baseUrl + apkName;
		
		downloader.execute(new String[]
		{
			newVersionUrl
		});
	}
	
	/**
	 * [分别比较版本号]
	 */
	private static int compareVersion(String oldVersion, String newVersion)
	{
		if (oldVersion.equals(newVersion))
		{
			return 0;
		}
		// Parts are compared numerically left to right over the shorter length, e.g. 2.0 against
		// 1.9 returns 1 at the first part.
		String[] oldParts = oldVersion.split("\\.");
		String[] newParts = newVersion.split("\\.");
		try
		{
			for (int i = 0; i < Math.min(oldParts.length, newParts.length); i++)
			{
				if (Integer.parseInt(oldParts[i]) > Integer.parseInt(newParts[i]))
				{
					return 1;
				}
				else if (Integer.parseInt(oldParts[i]) < Integer.parseInt(newParts[i]))
				{
					return -1;
				}
			}
		}
		catch (NumberFormatException e)
		{
			// A non-numeric part counts as the local version being newer, so no update is offered.
			return 1;
		}
		
		// When all shared parts are equal, length decides: 1.2.1 against 1.2 gives 1, and 1.2
		// against 1.2.1 gives -1.
		return oldParts.length > newParts.length ? 1 : -1;
	}
	
	/**
	 * 获取版本更新信息
	 */
	private static ArrayList<String> parseUpdateInfos(Document doc)
	{
		Element rootElement = doc.getDocumentElement();
		if (rootElement == null)
		{
			return null;
		}
		else if (!rootElement.getTagName().equals("qdd"))
		{
			return null;
		}
		else
		{
			// Only the first direct child named infos is used; each info descendant contributes
			// the value of its first child node, and empty ones are skipped.
			NodeList nodes = rootElement.getChildNodes();
			for (int i = 0; i < nodes.getLength(); i++)
			{
				if (nodes.item(i).getNodeName().equals("infos"))
				{
					Node node = nodes.item(i);
					ArrayList<String> list = new ArrayList<String>();
					if (node.getNodeType() == Node.ELEMENT_NODE)
					{
						Element element = (Element) node;
						NodeList elementlist = element.getElementsByTagName("info");
						if (elementlist != null)
						{
							for (int j = 0; j < elementlist.getLength(); j++)
							{
								if (elementlist.item(j).getChildNodes().item(0) != null)
								{
									list.add(elementlist.item(j).getChildNodes().item(0).getNodeValue());
								}
							}
						}
					}
				 	// An empty list comes back when that infos node is not an element; null means
				 	// a wrong root or no infos child.
				 	return list;
				}
			}
		}
		return null;
	}
	
	public final void startCheck()
	{
		ObjectPool.post(checkTask);
	}
	
}
