package com.renritor.asia.global;

import java.util.concurrent.Callable;

/*
 * CallableEx
 * 
 * 自訂 data1, data2 供 Callable 帶入資料, call() 預設回傳 null
 */
public class CallableEx implements Callable<Integer> {

	/**
	 * Custom data carried by the callable
	 */
	public String data1 = "";
	public String data2 = "";

	@Override
	public Integer call() throws Exception {
		// Always returns null; subclasses override call() to use data1 and data2.
		return null;
	}
}
