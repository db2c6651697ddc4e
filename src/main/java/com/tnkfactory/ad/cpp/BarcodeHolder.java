package com.tnkfactory.ad.cpp;

/**
 * 저장 권한 확인 결과에 따라 BarcodeActivity 의 저장 버튼 표시를 처리하기 위해
 * 현재 액티비티를 담은 리스너를 보관한다.
 */
public class BarcodeHolder {

    /**
     * Process-wide singleton, created on first use by BarcodeActivity.
     */
    public static BarcodeHolder instance = null;

    public Listener listener = null;

    /**
     * Marker interface; implementers are cast back to ActivityHolder.
     */
    public interface Listener {

    }
}
