/*
 * Runs a block of fragment operations inside one transaction and commits it.
 */
package service.library.util

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

inline fun FragmentManager.inTransaction(func: FragmentTransaction.() -> Unit) {
    beginTransaction().apply {
        func()
    }.commit()
}

/**
 * commitAllowingStateLoss lets the commit proceed after the state has been saved, where commit()
 * would throw. The change may be lost on restore.
 */
inline fun FragmentManager.inTransactionStateLoss(func: FragmentTransaction.() -> Unit){
    beginTransaction().apply {
        func()
    }.commitAllowingStateLoss()
}
