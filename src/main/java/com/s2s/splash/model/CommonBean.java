package com.s2s.splash.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of the ad response: a list of ads plus an error string. The SerializedName value, not
 * the field name, fixes the JSON key, so a field can be renamed without changing what is parsed.
 */
public final class CommonBean {
	/**
	 * Left null when the response has no "ads" key, because Gson does not create an empty list for
	 * a missing key.
	 */
	@Expose
	@SerializedName(value = "ads")
	private List<Ads> ads;
	/**
	 * The splash views treat a non-empty value here as a failed request and show no ad.
	 */
	@Expose
	@SerializedName(value = "err")
	private String error;

	/**
	 * 广告列表
	 * 
	 * @return the ads
	 */
	public final List<Ads> getAds() {
		return ads;
	}

	/**
	 * 错误码
	 * 
	 * @return the error
	 */
	public final String getError() {
		return error;
	}

	/**
	 * For debugging only. The labels follow the JSON keys, so the error prints as "err".
	 */
	@Override
	public final String toString() {
		return "Root [ads=" + ads + ", err=" + error + "]";
	}

	/**
	 * This is a non-static inner class, so creating one with new needs an enclosing CommonBean
	 * instance.
	 */
	public class Ads {
		@Expose
		@SerializedName(value = "adfrom")
		private String adfrom;
		/**
		 * Image URL shown as the full-screen splash image.
		 */
		@Expose
		@SerializedName(value = "background")
		private String background;
		/**
		 * Impression tracking URLs, passed to the tracker once the ad has loaded.
		 */
		@Expose
		@SerializedName(value = "impr_tracking_url")
		private List<String> impr_tracking_url;
		/**
		 * Click tracking URLs, passed to the tracker when the ad image is tapped.
		 */
		@Expose
		@SerializedName(value = "click_tracking_url")
		private List<String> click_tracking_url;
		/**
		 * Opened in DetailActivity when the ad image is tapped.
		 */
		@Expose
		@SerializedName(value = "click_url")
		private String click_url;
		@Expose
		@SerializedName(value = "ext")
		private String ext;
		@Expose
		@SerializedName(value = "download_tracking_url")
		private List<String> download_tracking_url;
		@Expose
		@SerializedName(value = "install_tracking_url")
		private List<String> install_tracking_url;
		@Expose
		@SerializedName(value = "icon")
		private String icon;
		@Expose
		@SerializedName(value = "title")
		private String title;
		@Expose
		@SerializedName(value = "desc")
		private String desc;
		@Expose
		@SerializedName(value = "pkg")
		private String pkg;
		@Expose
		@SerializedName(value = "button")
		private String button;
		@Expose
		@SerializedName(value = "jump")
		private String jump;
		/**
		 * A primitive int stays 0 when the key is missing, so 0 cannot be told apart from "not
		 * sent". It is sent back with adfrom on show reports.
		 */
		@Expose
		@SerializedName(value = "adtype")
		private int adtype;
		/**
		 * Like adtype, this is 0 when the key is missing.
		 */
		@Expose
		@SerializedName(value = "style")
		private int style;
		@Expose
		@SerializedName(value = "vip")
		private String vip;

		/**
		 * @return the adfrom
		 */
		public String getAdfrom() {
			return adfrom;
		}

		/**
		 * @return the adtype
		 */
		public int getAdtype() {
			return adtype;
		}

		/**
		 * @return the background
		 */
		public String getBackground() {
			return background;
		}

		/**
		 * @return the button
		 */
		public String getButton() {
			return button;
		}

		/**
		 * @return the click_tracking_url
		 */
		public List<String> getClick_tracking_url() {
			return click_tracking_url;
		}

		/**
		 * @return the click_url
		 */
		public String getClick_url() {
			return click_url;
		}

		/**
		 * @return the desc
		 */
		public String getDesc() {
			return desc;
		}

		/**
		 * @return the download_tracking_url
		 */
		public List<String> getDownload_tracking_url() {
			return download_tracking_url;
		}

		/**
		 * @return the ext
		 */
		public String getExt() {
			return ext;
		}

		/**
		 * @return the icon
		 */
		public String getIcon() {
			return icon;
		}

		/**
		 * @return the impr_tracking_url
		 */
		public List<String> getImpr_tracking_url() {
			return impr_tracking_url;
		}

		/**
		 * @return the install_tracking_url
		 */
		public List<String> getInstall_tracking_url() {
			return install_tracking_url;
		}

		/**
		 * @return the jump
		 */
		public String getJump() {
			return jump;
		}

		/**
		 * @return the pkg
		 */
		public String getPkg() {
			return pkg;
		}

		/**
		 * @return the style
		 */
		public int getStyle() {
			return style;
		}

		/**
		 * @return the title
		 */
		public String getTitle() {
			return title;
		}

		/**
		 * @return the vip
		 */
		public String getVip() {
			return vip;
		}

		/**
		 * @param adfrom
		 *            the adfrom to set
		 */
		public void setAdfrom(String adfrom) {
			this.adfrom = adfrom;
		}

		/**
		 * @param adtype
		 *            the adtype to set
		 */
		public void setAdtype(int adtype) {
			this.adtype = adtype;
		}

		/**
		 * @param background
		 *            the background to set
		 */
		public void setBackground(String background) {
			this.background = background;
		}

		/**
		 * @param button
		 *            the button to set
		 */
		public void setButton(String button) {
			this.button = button;
		}

		/**
		 * @param click_tracking_url
		 *            the click_tracking_url to set
		 */
		public void setClick_tracking_url(List<String> click_tracking_url) {
			this.click_tracking_url = click_tracking_url;
		}

		/**
		 * @param click_url
		 *            the click_url to set
		 */
		public void setClick_url(String click_url) {
			this.click_url = click_url;
		}

		/**
		 * @param desc
		 *            the desc to set
		 */
		public void setDesc(String desc) {
			this.desc = desc;
		}

		/**
		 * @param download_tracking_url
		 *            the download_tracking_url to set
		 */
		public void setDownload_tracking_url(List<String> download_tracking_url) {
			this.download_tracking_url = download_tracking_url;
		}

		/**
		 * @param ext
		 *            the ext to set
		 */
		public void setExt(String ext) {
			this.ext = ext;
		}

		/**
		 * @param icon
		 *            the icon to set
		 */
		public void setIcon(String icon) {
			this.icon = icon;
		}

		/**
		 * @param impr_tracking_url
		 *            the impr_tracking_url to set
		 */
		public void setImpr_tracking_url(List<String> impr_tracking_url) {
			this.impr_tracking_url = impr_tracking_url;
		}

		/**
		 * @param install_tracking_url
		 *            the install_tracking_url to set
		 */
		public void setInstall_tracking_url(List<String> install_tracking_url) {
			this.install_tracking_url = install_tracking_url;
		}

		/**
		 * @param jump
		 *            the jump to set
		 */
		public void setJump(String jump) {
			this.jump = jump;
		}

		/**
		 * @param pkg
		 *            the pkg to set
		 */
		public void setPkg(String pkg) {
			this.pkg = pkg;
		}

		/**
		 * @param style
		 *            the style to set
		 */
		public void setStyle(int style) {
			this.style = style;
		}

		/**
		 * @param title
		 *            the title to set
		 */
		public void setTitle(String title) {
			this.title = title;
		}

		/**
		 * @param vip
		 *            the vip to set
		 */
		public void setVip(String vip) {
			this.vip = vip;
		}

		/**
		 * Lists print through their own toString, and null fields print as "null".
		 */
		@Override
		public String toString() {
			return "Ads [adfrom=" + adfrom + ", background=" + background
					+ ", impr_tracking_url=" + impr_tracking_url
					+ ", click_tracking_url=" + click_tracking_url
					+ ", click_url=" + click_url + ", ext=" + ext
					+ ", download_tracking_url=" + download_tracking_url
					+ ", install_tracking_url=" + install_tracking_url
					+ ", icon=" + icon + ", title=" + title + ", desc=" + desc
					+ ", pkg=" + pkg + ", button=" + button + ", jump=" + jump
					+ ", adtype=" + adtype + ", style=" + style + ", vip="
					+ vip + "]";
		}
	}
}
