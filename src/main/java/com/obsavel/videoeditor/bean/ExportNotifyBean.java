/*
 * Public-field holder for export notification text, class name and progress.
 */
package com.obsavel.videoeditor.bean;

public class ExportNotifyBean {
	public String title;
	public String tip;
	public String clsName;
	public int progress;
	public String exportInfo;//导出保存信息
	public String speedStr;//导出速率
}
