/*
 * Pins the behaviour of the ValidateUtils helpers, CheckResult's code mapping and the
 * FragmentManager inTransaction extensions by their visible results. RulesTest calls the helpers
 * directly with edge inputs. InTransactionTest runs a real activity through its lifecycle under
 * Robolectric, because whether a commit may run depends on whether the activity's state has been
 * saved.
 */
package service.library.util

import androidx.fragment.app.Fragment
import com.mivovel.pedkeeper.ActivityInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import service.library.connection.helper.CheckResult
import service.library.connection.helper.TokenExpireException
import service.library.util.ValidateUtils.isEmail
import service.library.util.ValidateUtils.isEmpty
import service.library.util.ValidateUtils.isNegative
import service.library.util.ValidateUtils.parseInteger

class RulesTest {
    @Test
    fun isEmptyTakesNullAndNothingAsEmptyButNotBlanks() {
        assertTrue(isEmpty(null as String?))
        assertTrue(isEmpty(""))
        // A single space counts as non-empty, so isEmpty does not trim.
        assertFalse(isEmpty(" "))
        assertTrue(isEmpty(null as ArrayList<*>?))
        assertTrue(isEmpty(ArrayList<Any>()))
        assertFalse(isEmpty(arrayListOf(1)))
        assertTrue(isEmpty(emptyList<Any>()))
        assertFalse(isEmpty(listOf(1)))
        assertTrue(isEmpty(arrayOf<String>()))
        assertFalse(isEmpty(arrayOf("a")))
        assertTrue(isEmpty(null as Array<Any>?))
        assertFalse(isEmpty(arrayOf<Any>(1)))
    }

    @Test
    fun isEmailNeedsSixCharactersANameBeforeTheAtAndADotAfterItNotLast() {
        assertTrue(isEmail("a@b.co"))
        // Each bad input breaks one rule: null, only five characters, nothing before the at sign,
        // a dot only before the at sign, and a dot as the last character.
        for (bad in listOf(null, "a@b.c", "@bc.de", "ab.c@de", "ab@cde."))
            assertFalse(bad, isEmail(bad))
    }

    @Test
    fun parseIntegerDropsDotsAndSpacesAndGivesZeroForGarbage() {
        // Spaces and dots are removed before parsing, so the dot is not a decimal point and the
        // sign is kept, giving -1234567.
        assertEquals(-1234567, parseInteger(" -1 234.567 "))
        for (bad in listOf(null, "12a"))
            // Null and input with a letter both give 0 instead of throwing.
            assertEquals(bad, 0, parseInteger(bad))
    }

    @Test
    fun isNegativeOnlyBelowZero() {
        assertTrue(isNegative(-0.01))
        assertFalse(isNegative(0.0))
        assertFalse(isNegative(Double.NaN))
        assertTrue(isNegative(-1))
        assertFalse(isNegative(0))
    }

    @Test
    fun checkSuccessKnowsSuccessFailureAndTokenExpiry() {
        assertTrue(CheckResult.checkSuccess(1))
        // Zero counts as success along with positive codes, while the string form succeeds for
        // "0000" but not for "0001".
        assertTrue(CheckResult.checkSuccess(0))
        assertFalse(CheckResult.checkSuccess(-1))
        assertTrue(CheckResult.checkSuccess("0000"))
        assertFalse(CheckResult.checkSuccess("0001"))
        // Token expiry is signalled by throwing TokenExpireException with message
        // CheckResult.TOKEN_EXPIRE, not by returning false, both for -4 and for "9001".
        for (expiry in listOf({ CheckResult.checkSuccess(-4) }, { CheckResult.checkSuccess("9001") }))
            assertEquals(CheckResult.TOKEN_EXPIRE, assertThrows(TokenExpireException::class.java) { expiry() }.message)
    }

    @Test
    fun checkUnSuccessNamesTheThreeKnownErrors() {
        assertEquals("Error internal", CheckResult.checkUnSuccess(-3))
        assertEquals("Error database", CheckResult.checkUnSuccess(-2))
        assertEquals("Error parameter", CheckResult.checkUnSuccess(-1))
        assertEquals("Unknow error", CheckResult.checkUnSuccess(1))
    }
}

@RunWith(RobolectricTestRunner::class)
class InTransactionTest {
    @Test
    fun inTransactionCommitsButNotAfterStateIsSavedWhenOnlyTheStateLossVariantStillCommits() {
        // setup() brings the activity to resumed, so its state is not saved yet and a plain commit
        // is allowed.
        val controller = Robolectric.buildActivity(ActivityInfo::class.java).setup()
        val fragments = controller.get().supportFragmentManager
        fragments.inTransaction { add(Fragment(), "first") }
        fragments.executePendingTransactions()
        assertNotNull(fragments.findFragmentByTag("first"))

        // Once the activity is stopped its state is saved, so inTransaction's commit throws
        // IllegalStateException while inTransactionStateLoss still commits.
        controller.pause().stop()
        assertThrows(IllegalStateException::class.java) { fragments.inTransaction { add(Fragment(), "lost") } }
        fragments.inTransactionStateLoss { add(Fragment(), "late") }
        fragments.executePendingTransactions()
        assertNotNull(fragments.findFragmentByTag("late"))
    }
}
