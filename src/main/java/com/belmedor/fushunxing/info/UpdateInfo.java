/*
 * Read-only record of a server-side version, description and link; it has no setters, so nothing
 * here fills it.
 */
package com.belmedor.fushunxing.info;

/**
 * 服务器上的最新版本信息
 */
public class UpdateInfo {
	private String version;
	private String description;
	private String link;

	public String getVersion() {
		return version;
	}
	public String getDescription() {
		return description;
	}
	public String getLink() {
		return link;
	}
}
