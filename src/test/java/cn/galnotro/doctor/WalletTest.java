/*
 * Robolectric tests of the wallet screens reached from the me tab: the expense list, withdrawal
 * with its amount checks, and binding a bank card when none exists. Amounts are kept in fen and
 * shown in yuan with two decimals, so 50000 fen shows as "￥ 500.00". The last test chains screens:
 * a withdrawal without an account starts bank binding, and a second withdrawal then succeeds with
 * the saved account. The bank picker's answer reaches the binding screen only because the test
 * hands it back by hand. withdraw() is the shared step for entering an amount and pressing the
 * button.
 */
package cn.galnotro.doctor;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import cn.galnotro.doctor.activity.UsercenterWalletBankActivity;
import cn.galnotro.doctor.activity.UsercenterWalletBankSelectActivity;
import cn.galnotro.doctor.activity.UsercenterWalletPayment;
import cn.galnotro.doctor.activity.UsercenterWalletWithdrawals;
import cn.galnotro.doctor.bean.SysDict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The expense list, withdrawal and bank binding. */
public class WalletTest extends MeTabTestBase {

    @Test
    public void expenseListShowsSignsAndColoursAndTheEmptyState() {
        meTab();
        // The click goes to the me tab, found under the id "C_TAB" in the index activity's
        // LocalActivityManager. nextBeforeResults takes the started screen before its loaded rows
        // arrive, which the next assertion relies on.
        index.getLocalActivityManager().getActivity("C_TAB").findViewById(R.id.item_wallet_payment).performClick();
        UsercenterWalletPayment payment = nextBeforeResults(UsercenterWalletPayment.class);
        ListView list = (ListView) payment.findViewById(R.id.listView_payment);
        // Asserting 0 before settle() shows that the loaded rows are applied only on the main
        // thread.
        assertEquals("rows change only on the main thread", 0, list.getAdapter().getCount());
        settle();
        shadowOf(list).populateItems();
        assertEquals(3, list.getChildCount());
        // Newest first: mc3 is the doctor's withdrawal (payer D), mc2 an income.
        View out = list.getChildAt(0), in = list.getChildAt(1);
        assertEquals("提现", text(out, R.id.textView_payment_describe));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(1457740800000L)),
                text(out, R.id.textView_payment_time));
        // A change paid by the doctor (payer D) shows a minus sign in red, and an income shows a
        // plus sign in green.
        assertEquals("-100.00", text(out, R.id.textView_payment_amount));
        assertEquals(color(R.color.common_red), ((TextView) out.findViewById(R.id.textView_payment_amount)).getCurrentTextColor());
        assertEquals("图文咨询收入", text(in, R.id.textView_payment_describe));
        assertEquals("+20.00", text(in, R.id.textView_payment_amount));
        assertEquals(color(R.color.common_green), ((TextView) in.findViewById(R.id.textView_payment_amount)).getCurrentTextColor());
        assertEquals(View.GONE, payment.findViewById(R.id.item_empty).getVisibility());

        // After every money change is removed, opening the screen again shows the empty view
        // instead of rows.
        list("moneyChanges").clear();
        payment = open(R.id.item_wallet_payment, UsercenterWalletPayment.class);
        assertEquals(View.VISIBLE, payment.findViewById(R.id.item_empty).getVisibility());
    }

    @Test
    public void withdrawalShowsBalancesRefusesBadAmountsAndAValidOneLowersThem() {
        meTab();
        UsercenterWalletWithdrawals withdrawals = open(R.id.item_wallet_withdrawals, UsercenterWalletWithdrawals.class);
        assertEquals("￥ 500.00", text(withdrawals, R.id.textView_account_surplus));
        assertEquals("￥ 300.00", text(withdrawals, R.id.textView_account_withdraw));
        // Each pair is an input and its expected toast. An empty field and "0" both ask for an
        // amount. "301" is refused as more than the 300.00 withdrawable, even though the surplus
        // is 500.00.
        String[][] cases = {{"", "请填写提现金额！"}, {"0", "请填写提现金额！"}, {"301", "可提现金额不足！"}};
        for (String[] c : cases) {
            withdraw(withdrawals, c[0]);
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        assertFalse(withdrawals.isFinishing());
        // Refused amounts neither finish the screen nor add a money change, so there are still 3.
        assertEquals(3, list("moneyChanges").size());

        // 100 yuan succeeds and finishes the screen. 10000 fen comes off both balances (30000 →
        // 20000 withdrawable, 50000 → 40000 surplus), and a fourth change with payer D and amount
        // 10000 is appended at index 3.
        withdraw(withdrawals, "100");
        assertEquals("提现成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(withdrawals.isFinishing());
        assertEquals(20000, record("doctors", "d1").get("accountWithdraw"));
        assertEquals(40000, record("doctors", "d1").get("accountSurplus"));
        Map<String, Object> change = list("moneyChanges").get(3);
        assertEquals("D", change.get("payer"));
        assertEquals(10000, change.get("amount"));
    }

    @Test
    public void withoutABankCardWithdrawalLeadsToBindingOneWhichWithdrawalThenFinds() {
        // Clearing accounts before meTab() leaves the doctor with no bank card when the withdrawal
        // screen opens.
        list("accounts").clear();
        meTab();
        UsercenterWalletWithdrawals withdrawals = open(R.id.item_wallet_withdrawals, UsercenterWalletWithdrawals.class);
        // Without a card, a valid amount still fails. The screen shows the bind-first toast,
        // finishes, and starts the bank screen, prefilled with the doctor's name and no bank
        // chosen.
        withdraw(withdrawals, "100");
        assertEquals("请先绑定银行卡再进行提现！", ShadowToast.getTextOfLatestToast());
        assertTrue(withdrawals.isFinishing());
        UsercenterWalletBankActivity bank = next(UsercenterWalletBankActivity.class);
        assertEquals("张明", text(bank, R.id.textView_bank_username));
        assertEquals("请选择银行", text(bank, R.id.textView_bank_name));
        EditText card = (EditText) bank.findViewById(R.id.editText_bank_cardnum);

        // A well-formed card number alone is refused, because no bank is chosen yet.
        card.setText("6222000011112222333");
        bank.findViewById(R.id.btn_save).performClick();
        assertEquals("请填写正确的信息后进行保存！", ShadowToast.getTextOfLatestToast());

        bank.findViewById(R.id.item_bank_select).performClick();
        // The intent is kept so that the picker's answer can be handed back with receiveResult
        // below.
        Intent request = shadowOf(bank).getNextStartedActivityForResult().intent;
        UsercenterWalletBankSelectActivity select = nextBeforeResults(UsercenterWalletBankSelectActivity.class);
        ListView banks = (ListView) select.findViewById(R.id.listView_bank);
        // The bank names are compared as a set, and the click uses indexOf, so their order does
        // not matter.
        assertEquals("rows change only on the main thread", 0, banks.getAdapter().getCount());
        settle();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < banks.getAdapter().getCount(); i++) {
            names.add(((SysDict) banks.getAdapter().getItem(i)).getDictName());
        }
        assertEquals(new HashSet<String>(Arrays.asList("中国工商银行", "中国建设银行", "中国农业银行", "中国银行", "招商银行")),
                new HashSet<String>(names));
        shadowOf(banks).performItemClick(names.indexOf("招商银行"));
        assertTrue(select.isFinishing());
        // Passing the picker's result code and intent to the bank screen fills in the bank name.
        shadowOf(bank).receiveResult(request, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("招商银行", text(bank, R.id.textView_bank_name));

        // Card numbers of 7 and 26 digits are refused with the same toast and nothing is saved;
        // the 19-digit number below is accepted.
        for (String wrong : new String[] {"1234567", "12345678901234567890123456"}) { // 7 and 26
            card.setText(wrong);
            bank.findViewById(R.id.btn_save).performClick();
            settle();
            assertEquals("请填写正确的信息后进行保存！", ShadowToast.getTextOfLatestToast());
        }
        assertTrue(list("accounts").isEmpty());

        card.setText("6222000011112222333");
        bank.findViewById(R.id.btn_save).performClick();
        settle();
        assertTrue(bank.isFinishing());
        // The saved account stores the bank's name as bankId, with d1 as owner and the doctor's
        // name as holder.
        Map<String, Object> account = list("accounts").get(0);
        assertEquals("d1", account.get("ownerId"));
        assertEquals("招商银行", account.get("bankId"));
        assertEquals("6222000011112222333", account.get("account"));
        assertEquals("张明", account.get("accountOwner"));

        // Reopening withdrawal now finds the account, and the same 100 yuan succeeds.
        withdrawals = open(R.id.item_wallet_withdrawals, UsercenterWalletWithdrawals.class);
        withdraw(withdrawals, "100");
        assertEquals("提现成功！", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Sets the amount in yuan, presses withdraw and calls settle(), so the app's answer and its
     * toast are in place before the caller asserts.
     */
    private void withdraw(UsercenterWalletWithdrawals withdrawals, String yuan) {
        ((EditText) withdrawals.findViewById(R.id.editText_withdrawal_amount)).setText(yuan);
        withdrawals.findViewById(R.id.btn_withdraw).performClick();
        settle();
    }
}
