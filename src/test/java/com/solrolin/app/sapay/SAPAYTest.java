/*
 * Exercises EpbPosLogic and SaVoucherDialog against the sapay test database. Ports are redirected
 * by the CommPortIdentifier folder property to files in a temporary folder, so the bytes sent to a
 * drawer can be read back. A Swing timer started in the class setup closes every option-pane box
 * it finds and records the box's text in messages. It answers yes/no boxes with the static answer,
 * so tests assert on the last message shown. The sale helper binds payments to a header record
 * key, and process runs processDocument on the event thread. The tests share answer and messages,
 * so a test that sets answer to NO resets it.
 */
package com.solrolin.app.sapay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bririren.epbsgneapub.beans.Skuline;
import com.bririren.framework.ApplicationHome;
import com.bririren.framework.TestDatabase;
import com.bririren.persistence.LocalPersistence;
import com.bririren.pst.entity.Samas;
import com.bririren.pst.entity.SamasPayment;
import com.solrolin.app.sapay.internal.COMPortParameters;
import com.solrolin.app.sapay.internal.EpbPosGloabl;
import com.solrolin.app.sapay.internal.EpbPosLogic;
import com.solrolin.app.sapay.internal.EpbPosSetting;
import com.solrolin.app.sapay.internal.EpbPosStringParser;
import com.solrolin.app.sapay.ui.SaVoucherDialog;
import com.solrolin.epbbns.bean.ApplicationHomeVariable;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import javax.comm.CommPortIdentifier;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import net.sf.jasperreports.swing.JRViewer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The POS payment logic and the voucher dialog, driven as the POS screen would drive them.
 */
public class SAPAYTest {

    /**
     * Payments processed under this home record ADMIN as their pay user.
     */
    private static final ApplicationHomeVariable HOME = new ApplicationHomeVariable(new ApplicationHome("SAPAY", "E", "01", "01", "ADMIN"));
    /**
     * These are the bytes expected in a port file for the setting "27,112,0,25,250". The last code
     * needs a cast because Java bytes are signed: (byte) 250 is -6.
     */
    private static final byte[] DRAWER_KICK = {27, 112, 0, 25, (byte) 250};
    /**
     * The timer appends on the event thread while tests read on their own thread, hence a
     * concurrent list.
     */
    private static final List<String> messages = new CopyOnWriteArrayList<>();
    /**
     * Tests write this value on their own thread and the timer reads it on the event thread.
     */
    private static volatile int answer = JOptionPane.YES_OPTION;
    private static Timer answeringTimer;
    private static File portFolder;

    @BeforeClass
    public static void setUpClass() throws Exception {
        TestDatabase.use("sapay");
        portFolder = Files.createTempDirectory("sapay-ports").toFile();
        // The property must be set before any port is opened, or writes would not go to files in
        // this folder.
        System.setProperty(CommPortIdentifier.PROPERTY_PORT_FOLDER, portFolder.getPath());
        // Answers every message and confirmation box, keeping its text.
        answeringTimer = new Timer(50, e -> {
            for (Window window : Window.getWindows()) {
                // Only showing dialog windows that contain an option pane are answered. Frames
                // such as report viewers are left alone.
                JOptionPane optionPane = window.isShowing() && window instanceof JDialog ? find(window, JOptionPane.class) : null;
                if (optionPane != null) {
                    Object message = optionPane.getMessage();
                    // When the message is an array of components or strings, its first element is
                    // recorded.
                    messages.add(String.valueOf(message instanceof Object[] ? ((Object[]) message)[0] : message));
                    // Setting the value closes the pane's dialog. A yes/no box gets the current
                    // answer and any other box gets OK.
                    optionPane.setValue(optionPane.getOptionType() == JOptionPane.YES_NO_OPTION ? answer : JOptionPane.OK_OPTION);
                }
            }
        });
        answeringTimer.start();
    }

    @AfterClass
    public static void tearDownClass() {
        // Stops the timer so that it does not keep answering dialogs after this class.
        answeringTimer.stop();
    }

    /**
     * Searches the component tree depth first and returns the first component of the type, or null
     * when none is found.
     */
    private static <T> T find(Container container, Class<T> type) {
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) {
                return type.cast(component);
            }
            if (component instanceof Container) {
                T found = find((Container) component, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String lastMessage() {
        // Returns null when no box has been answered yet.
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    private static void execute(String sql) throws Exception {
        // Only the statement is closed; the shared connection stays open for the code under test.
        try (Statement statement = LocalPersistence.getSharedConnection().createStatement()) {
            statement.execute(sql);
        }
    }

    /**
     * The POS logic of the shop holding a sale of the customer with the payments.
     */
    private static EpbPosLogic sale(long masRecKey, String custId, SamasPayment... payments) {
        // The constructor loads the POS settings of shop 01/01, which the settings test reads
        // back.
        EpbPosLogic logic = new EpbPosLogic("01", "01");
        // Each call replaces the logic held in the static EpbPosGloabl field.
        EpbPosGloabl.epbPoslogic = logic;
        logic.epbSamas = new Samas();
        logic.epbSamas.setRecKey(BigDecimal.valueOf(masRecKey));
        logic.epbSamas.setCustId(custId);
        for (SamasPayment payment : payments) {
            // Every payment is bound to the header record key, the key storedPayments later
            // filters on.
            payment.setMasRecKey(BigDecimal.valueOf(masRecKey));
            logic.epbSamasPaymentList.add(payment);
        }
        return logic;
    }

    private static SamasPayment payment(long recKey, String pmId, String amount) {
        SamasPayment payment = new SamasPayment();
        payment.setRecKey(BigDecimal.valueOf(recKey));
        payment.setPmId(pmId);
        payment.setPayReceive(new BigDecimal(amount));
        // Every payment carries the voucher reference NEA1-0001, the id that appears in the
        // decline messages.
        payment.setPayRef("NEA1-0001");
        return payment;
    }

    /**
     * Pays as the POS screen does: on the event thread, where its confirmation boxes are modal.
     */
    private static boolean process(EpbPosLogic logic) throws Exception {
        // The one-element array lets the lambda hand its result back to this thread.
        boolean[] processed = new boolean[1];
        // invokeAndWait blocks the test thread until processing ends, and the answering timer
        // closes any boxes shown meanwhile.
        SwingUtilities.invokeAndWait(() -> processed[0] = logic.processDocument(HOME));
        return processed[0];
    }

    private static List<Object> storedPayments(long masRecKey) {
        // Rows are ordered by REC_KEY so that results are stable.
        return LocalPersistence.getResultList(SamasPayment.class, "SELECT * FROM SAMAS_PAYMENT WHERE MAS_REC_KEY = ? ORDER BY REC_KEY", masRecKey);
    }

    @Test
    public void settingsLoadForTheShopAndPortParametersParse() {
        EpbPosLogic logic = sale(5000, "C001");
        EpbPosSetting setting = logic.epbPosSetting;
        assertEquals("Y", setting.isCashBox);
        assertEquals("27,112,0,25,250", setting.cashCommand);
        assertEquals(20, setting.custDispLineSize);
        // NEA and CFHP are recognised by their respective methods, but CASH is not.
        assertTrue(logic.boolSgNaePub("NEA") && logic.boolSgNaePub2("CFHP") && !logic.boolSgNaePub("CASH"));
        // The cash-drawer port name is null even though its COM parameters are set.
        assertNull(setting.getCashCOMPortName());
        assertEquals("COM2", setting.getCustomerDisplayCOMPortName());
        assertEquals(9600, setting.getCashCOMPortParameters().getBaudRates());
        assertEquals(2400, setting.getCustomerDisplayCOMPortParameters().getBaudRates());
        assertNull(setting.getBarCodeScannerCOMPortParameters());

        // The string has five slash-separated fields: baud rate, data bits, stop bits, parity and
        // flow control. The parser maps each textual or coded field to the value the getters
        // return.
        COMPortParameters parameters = setting.parseCOMPortParametersString("115200/7/15/mark/XONXOFF_OUT");
        assertArrayEquals(new int[]{115200, 7, 3, 3, 8}, new int[]{parameters.getBaudRates(), parameters.getDataBits(),
            parameters.getStopBits(), parameters.getParitySchema(), parameters.getFlowControl()});
        // Each of these is refused with null: an unsupported baud rate, only four fields, a
        // zero-padded data-bits field, stop bits of 3 and flow control BOTH.
        for (String wrong : new String[]{"9601/8/1/NONE/NONE", "9600/8/1/NONE", "9600/08/1/NONE/NONE", "9600/8/3/NONE/NONE", "9600/8/1/NONE/BOTH"}) {
            assertNull(wrong, setting.parseCOMPortParametersString(wrong));
        }
    }

    @Test
    public void payChecksTheCardBalanceAndPushesTheSale() throws Exception {
        // The header row starts with null CUST_ID and SITE_NUM, so the later check can show which
        // header columns get written.
        execute("INSERT INTO SAMAS (REC_KEY, CUST_ID, SITE_NUM) VALUES (5001, NULL, NULL)");
        // Refusing the confirmation makes processDocument return false, and the payment gets no
        // pay date.
        answer = JOptionPane.NO_OPTION;
        SamasPayment unconfirmed = payment(5101, "CASH", "30");
        assertFalse(process(sale(5001, "C001", unconfirmed)));
        assertNull(unconfirmed.getPayDate());
        answer = JOptionPane.YES_OPTION;

        // A card payment of 120 against a balance of 100 is refused with the balance in the
        // message.
        EpbPosLogic refused = sale(5001, "C001", payment(5102, "PPCARD", "120"));
        assertFalse(process(refused));
        assertEquals("Card balance is 100,Insufficient Credit Amount!", lastMessage());
        // Running the same refused sale again is refused again, so a refusal leaves nothing behind
        // that would let the sale pass.
        assertFalse(process(refused));
        assertFalse(process(sale(5001, "C404", payment(5103, "PPCARD", "10"))));
        assertTrue(lastMessage(), lastMessage().contains("C404 has no prepaid card"));
        // None of the refused attempts stored a payment.
        assertTrue(storedPayments(5001).isEmpty());

        // Cash 30 plus card 50 passes, because 50 is within the card balance of 100.
        assertTrue(process(sale(5001, "C001", payment(5104, "CASH", "30"), payment(5105, "PPCARD", "50"))));
        List<Object> payments = storedPayments(5001);
        assertEquals(2, payments.size());
        for (Object payment : payments) {
            assertEquals("ADMIN", ((SamasPayment) payment).getPayUserId());
            assertEquals(Character.valueOf('Y'), ((SamasPayment) payment).getPayStatus());
            // Each stored payment is stamped with user ADMIN, pay status Y and site 1.
            assertEquals(Integer.valueOf(1), ((SamasPayment) payment).getSiteNum());
        }
        // Of the header only REC_KEY and SITE_NUM are pushed.
        Samas samas = (Samas) LocalPersistence.getResultList(Samas.class, "SELECT * FROM SAMAS WHERE REC_KEY = 5001").get(0);
        assertEquals(Integer.valueOf(1), samas.getSiteNum());
        assertNull(samas.getCustId());
    }

    @Test
    public void voucherRefundIsDeclined() throws Exception {
        // A negative NEA payment under the REFUND transaction type goes to the voucher gateway,
        // which declines it.
        EpbPosLogic logic = sale(5002, "C001", payment(5201, "NEA", "-25"));
        logic.currTransType = EpbPosLogic.TransType.REFUND;
        assertFalse(process(logic));
        assertTrue(lastMessage(), lastMessage().contains("NEA1-0001 was declined"));
        assertTrue(storedPayments(5002).isEmpty());
    }

    @Test
    public void drawerCommandsAreParsedAndWrittenToThePorts() throws Exception {
        File drawer = new File(portFolder, "LPT1");
        EpbPosLogic logic = sale(5003, "C001", payment(5301, "PPCARD", "10"));
        // The drawer port points at a file in the port folder, so whatever the drawer receives can
        // be read back.
        logic.epbPosSetting.cashPort = drawer.getPath();
        logic.openDrawer(true);
        // With only a card payment in the sale, no drawer command is written and the file is never
        // created.
        assertFalse(drawer.exists());
        logic.epbSamasPaymentList.add(payment(5302, "CASH", "5"));
        logic.openDrawer(true);
        // Adding a cash payment makes the same call write the drawer command.
        assertArrayEquals(DRAWER_KICK, Files.readAllBytes(drawer.toPath()));
        logic.openDrawerWithCOMPortPrinter(false);
        // The COM-port printer route writes the same bytes to the COM1 file.
        assertArrayEquals(DRAWER_KICK, Files.readAllBytes(new File(portFolder, "COM1").toPath()));

        // Blanks around codes are trimmed and empty entries between commas are skipped, so the
        // codes 27 and 112 give a two-character string.
        assertEquals("\u001bp", EpbPosStringParser.getSplitString(" 27, ,112 "));
        // Each of these fails with IllegalArgumentException: text that is not a number, a code
        // above 255, and a negative code.
        for (String wrong : new String[]{"27,x", "27,256", "-1"}) {
            try {
                EpbPosStringParser.getSplitString(wrong);
                fail(wrong);
            } catch (IllegalArgumentException expected) {
                // not a byte code
            }
        }
        logic.epbPosSetting.cashCommand = "27,256";
        logic.openDrawer(false);
        // An invalid command is reported in a message box rather than thrown to the caller.
        assertEquals("Open drawer failed!", lastMessage());
    }

    @Test
    public void reportsArePulledAndShownOrPrinted() throws Exception {
        // One stored payment gives header 5004 something for the report to show.
        execute("INSERT INTO SAMAS_PAYMENT (REC_KEY, MAS_REC_KEY, PM_ID, PAY_RECEIVE) VALUES (5401, 5004, 'CASH', 12.5)");
        EpbPosLogic logic = sale(5004, "C001");
        logic.printPaymentReport("ADMIN", BigDecimal.valueOf(5004));
        Frame shown = null;
        // The loop keeps the last showing frame titled "Payment Slip".
        for (Frame frame : Frame.getFrames()) {
            if (frame.isShowing() && "Payment Slip".equals(frame.getTitle())) {
                shown = frame;
            }
        }
        assertNotNull(shown);
        assertNotNull(find(shown, JRViewer.class));
        // Disposing the frame keeps it from staying open for later tests.
        shown.dispose();

        // Clearing the list means only the two report attempts below are counted.
        messages.clear();
        logic.printIReport("ADMIN", "5004", "SAPAY_PAYSLIP", false);
        logic.printIReport("ADMIN", "5004", "NO_SUCH_REPORT", true);
        // Each of the two calls ends in the same failure message.
        assertEquals(2, messages.stream().filter("failed to print report!"::equals).count());
    }

    @Test
    public void voucherPayAndRedeemAreDeclinedWithTheGatewayMessage() throws Exception {
        // A new dialog looks its messages up in the session's charset; HOME below overrides its app code.
        execute("INSERT INTO EP_MSG (CHARSET, APP_CODE, CLASS_NAME, MSG_ID, MSG) VALUES ('E', 'POSN', 'SaVoucherDialog', 'MSG_ID_1', 'Scan the voucher')");
        SaVoucherDialog fresh = new SaVoucherDialog(SaVoucherDialog.PAYTYPE_SGNAEPUB, payment(5500, "NEA", "25"), BigDecimal.TEN, new ArrayList<>());
        fresh.okButton.doClick();
        // The error label shows the database text, not the built-in message.
        assertEquals("Scan the voucher", fresh.errorMsgLabel.getText());
        fresh.dispose();
        Skuline skuline = new Skuline();
        skuline.setStkId("A1");
        for (int payType : new int[]{SaVoucherDialog.PAYTYPE_SGNAEPUB, SaVoucherDialog.PAYTYPE_SGNAEPUB2}) {
            SamasPayment payment = payment(5501, "NEA", "25");
            payment.setMasRecKey(BigDecimal.valueOf(5005));
            SaVoucherDialog dialog = new SaVoucherDialog(payType, payment, new BigDecimal("25"), Arrays.asList(skuline));
            dialog.overWriteApplicationHomeVariable(HOME);
            List<Object> seen = new ArrayList<>();
            AtomicReference<Throwable> failure = new AtomicReference<>();
            // The listener is added afterwards so that it can refer to driver and stop it.
            Timer driver = new Timer(50, null);
            driver.addActionListener(e -> {
                // The listener waits until the modal dialog is showing; setVisible below blocks
                // until the dialog closes.
                if (!dialog.isShowing()) {
                    return;
                }
                // Stopping the timer first makes the steps run only once.
                driver.stop();
                try {
                    dialog.okButton.doClick();
                    seen.add(dialog.errorMsgLabel.getText());
                    dialog.voucherTextField.setText("NEA1-0001");
                    // A key-release event is sent because typing into the field this way is what
                    // triggers the voucher lookup. It fills the amount with 25 for
                    // PAYTYPE_SGNAEPUB and leaves it empty for PAYTYPE_SGNAEPUB2.
                    dialog.voucherTextField.dispatchEvent(new KeyEvent(dialog.voucherTextField, KeyEvent.KEY_RELEASED,
                            System.currentTimeMillis(), 0, KeyEvent.VK_1, '1'));
                    seen.add(dialog.amountTextField.getText());
                    dialog.okButton.doClick();
                    // After a declined OK the dialog stays open, so the exit button is what closes
                    // it.
                    seen.add(dialog.isShowing());
                    dialog.exitButton.doClick();
                } catch (Throwable throwable) {
                    failure.set(throwable);
                    // On failure the dialog is disposed so that setVisible returns and the test
                    // can fail instead of hanging.
                    dialog.dispose();
                }
            });
            driver.start();
            dialog.setVisible(true);
            assertNull(failure.get());
            // Under the overwritten home, an empty voucher shows the built-in message rather than
            // the database text.
            assertEquals(Arrays.asList("You must input Voucher ID!", payType == SaVoucherDialog.PAYTYPE_SGNAEPUB ? "25" : "", true), seen);
            assertEquals("Voucher NEA1-0001 was declined by the payment gateway", lastMessage());
            assertTrue(dialog.isCancelled());
            // Exiting after a decline leaves the dialog cancelled with no voucher id.
            assertNull(dialog.getVoucherId());
        }
    }
}
