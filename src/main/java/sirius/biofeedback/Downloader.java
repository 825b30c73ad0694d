/*
 * Downloads a list of files on its own thread. run builds each URL from the prefix plus the
 * encoded file name, and writes each file under the working directory in targetDir. A name whose
 * canonical path falls outside that folder is skipped and marks the run as failed. The byte count
 * in bytesDone covers the whole run and is sent to the status label and SoundMarketCtrl about
 * every 1000 bytes. cancel sets a volatile flag that is checked between files and between bytes.
 * Only a run with no failure and no cancellation ends with finishDownload.
 */
package sirius.biofeedback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.swing.JLabel;

import sirius.AppState;
import sirius.tools.Log;

public final class Downloader extends Thread {
	private JLabel statusLabel;
	private int bytesDone = 0;
	private List fileNames;
	private String targetDir;
	private String urlPrefix;
	private SoundMarketCtrl listener = null;
	/**
	 * volatile, because cancel is called from another thread than run.
	 */
	private volatile boolean cancelled = false;
	
	public Downloader(JLabel statusLabel, String urlPrefix, List fileNames, String targetDir, SoundMarketCtrl listener) {
		super("Downloader");
		this.listener = listener;
		this.statusLabel = statusLabel;
		this.urlPrefix = urlPrefix;
		this.fileNames = fileNames;
		this.targetDir = targetDir;
	}
	
	
	@Override
	public final void run(){
        Log.logger.log(Level.INFO, "Start downloading: "+fileNames); //$NON-NLS-1$
		
        Object names[] = fileNames.toArray();
        boolean result = true;
        // Reset once per run and not per file, so progress adds up across all files.
        bytesDone = 0;
		for(int i = 0; i<names.length; i++) {
			if(cancelled)
				break;
			if(!isInsideTargetDir((String)names[i])) {
				Log.logger.log(Level.WARNING, "Skipping file outside target folder: "+names[i]); //$NON-NLS-1$
				result = false;
				continue;
			}
			// Using &= keeps every remaining download going after one fails, while the run is
			// still reported as failed.
			result &= download(urlPrefix+UrlEncoder.encode((String)names[i]), targetDir+AppState.getPathSeparator()+names[i]);
		}
		if(cancelled || !result) {
			if(statusLabel != null) {
				statusLabel.setText(AppState.getMessages().getText("Download is canceled"));
				listener.setProgress(0);
			}
			return;
		}
		if(statusLabel != null) {
			statusLabel.setText(AppState.getMessages().getText("Download is complete"));
			listener.setProgress(bytesDone);
		}
		if(listener != null)
			listener.finishDownload();
	}


	private boolean isInsideTargetDir(String fileName) {
		try {
			// Both paths are made canonical, so ".." parts and symbolic links are resolved before
			// the comparison.
			File base = new File(System.getProperty("user.dir")+AppState.getPathSeparator()+targetDir).getCanonicalFile();
			File target = new File(base, fileName).getCanonicalFile();
			String basePath = base.getPath();
			// The trailing separator stops a sibling such as "bgsounds2/x" from matching a base of
			// "bgsounds". "../x.mp3" resolves above the base and returns false.
			if(!basePath.endsWith(File.separator))
				basePath += File.separator;
			return target.getPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	private boolean download(String uri, String name) {
	
		try {
			URL url;
			URLConnection urlc;
			
			String proxyHost=null;
			proxyHost = System.getProperty("http.proxyHost");
			Log.logger.log(Level.INFO, "proxy host:"+proxyHost); //$NON-NLS-1$
			
			Log.logger.log(Level.INFO, "user.dir:"+System.getProperty("user.dir")); //$NON-NLS-1$

			Log.logger.log(Level.INFO, uri); //$NON-NLS-1$
			url = new URL(uri);
			urlc = url.openConnection();
			

			urlc.setDefaultUseCaches(false);
			urlc.setUseCaches(false);
			urlc.setRequestProperty("Cache-Control","max-age=0,no-cache");
			urlc.setRequestProperty("Pragma","no-cache");
			urlc.setRequestProperty("Referer", "crawl.mycache");		
			//	download the file
			InputStream is = urlc.getInputStream();
			// name already includes targetDir. mkdirs creates any subfolders the file name
			// contains.
			new File(System.getProperty("user.dir")+AppState.getPathSeparator()+name).getParentFile().mkdirs();
			OutputStream os = new FileOutputStream(System.getProperty("user.dir")+AppState.getPathSeparator()+name);
			
	        Log.logger.log(Level.INFO, "start downloading "+System.getProperty("user.dir")+AppState.getPathSeparator()+name); //$NON-NLS-1$
			int readed=0;
			// The stream is copied one byte at a time.
			while ((readed=is.read()) != -1) {
	
				// Fires when bytesDone is a multiple of 1000, before the increment, so the first
				// byte of the run always reports 0 kB.
				if( (bytesDone%1000)==0) {
					if(statusLabel != null)
						statusLabel.setText(AppState.getMessages().getText("DownloadingSounds")+": "+ bytesDone/1000+"kB");
					else Log.logger.log(Level.INFO, "readed = "+ bytesDone/1000+"kB");
					if(listener!=null)
						listener.setProgress(bytesDone);
				}
				bytesDone++;
				os.write(readed);
				// After a cancel the partial file is closed and true is returned. run then sees
				// the cancelled flag and reports the download as canceled.
				if(cancelled)
					break;
			}
			Log.logger.log(Level.INFO, "Download completed"); //$NON-NLS-1$
			os.close();
			is.close();
			
			return true;
			} catch (IOException e) {
				return false;
			}
	}
	
	/**
	 * Calls download directly without starting the thread, so the null file list and listener are
	 * never used.
	 */
	public static void main(String[] args) {
		
		ArrayList list = new ArrayList();
		list.add("Soarer__North_Sea.mp3");
		Downloader downloader = new Downloader(null, URLTools.getHost()+"getfile.jsp?ct=audio/mp3&dname=bfsounds&fname=", null, "bgsounds",null );
		downloader.download(URLTools.getHost() +"getfile.jsp?ct=audio/mp3&dname=bfsounds&fname=Soarer__North_Sea.mp3", "bgsounds"+AppState.getPathSeparator()+"test.mp3");
		Log.logger.log(Level.INFO, "end");
		
	}
	/**
	 * Only sets the flag. The running thread stops at its next check.
	 */
	public final void cancel(boolean isCancelled) {
		this.cancelled  = true;
	}
}
