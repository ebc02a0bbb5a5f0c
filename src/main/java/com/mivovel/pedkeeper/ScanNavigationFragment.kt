/*
 * Screen-switching and status-check callbacks that ScanActivity implements for its fragments.
 */
package com.mivovel.pedkeeper

interface ScanNavigationFragment {
    fun replaceFragmentScanIdCard()
    fun replaceFragmentScanPasspord()
    fun replaceFragmentHowto()
    fun checkStatus(mode: String, data_value: String)
}
