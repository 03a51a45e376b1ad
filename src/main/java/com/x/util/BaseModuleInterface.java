package com.x.util;

/**
 * 模块的初始化与释放
 */
public interface BaseModuleInterface {

	public boolean Init();

	public boolean IsInit();

	public boolean Release();

	public String getLastError();
}
