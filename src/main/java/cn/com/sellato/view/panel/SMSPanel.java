/*
 * Builds a scrollable settings panel for SMS alerts: serial port, baud rate, message type (PDU or
 * TEXT), maximum message length, and a list of recipient numbers. The constructor takes an SmsInfo
 * from the SnmpModel, or a new one if there is none. It then builds the controls and layout,
 * attaches listeners, loads the port list and fills every control from that SmsInfo. As the user
 * edits, listeners enable Apply, and applySetting copies the control values back into the same
 * SmsInfo and passes it to SnmpModel.updateSmsInfo. The Test button sends a message through
 * SnmpModel.testSms using that SmsInfo.
 */
package cn.com.sellato.view.panel;

import cn.com.sellato.bean.SmsInfo;
import cn.com.sellato.componet.AAButton;
import cn.com.sellato.componet.AAJRadioButton;
import cn.com.sellato.componet.AALabel;
import cn.com.sellato.componet.DisplayMessage;
import cn.com.sellato.main.SnmpModel;
import cn.com.sellato.utilities.Config;
import cn.com.sellato.utilities.StrUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Scroll pane whose viewport is the single inner panel jPanel11, so a small window can scroll to
 * controls that don't fit.
 */
public class SMSPanel extends JScrollPane {
    private static final long serialVersionUID = -6110487302688840428L;
    /**
     * These four statics are filled at the end of initValues from the loaded SmsInfo, so they
     * describe the settings as loaded, not later edits; every new panel overwrites them.
     */
    public static boolean PDUslt;
    public static String comport;
    public static String smsbits;
    public static String messagelength;
    // declare all controls
    private AAButton btnTest;
    private AAButton btnApply;
    private AAButton btnAdd;
    private AAButton btnDel;
    private JComboBox cboCOMPort;
    private JComboBox cboBaudRate;
    private AALabel baudradeLabel;
    private JCheckBox usePDU;
    private AALabel noteLabel;
    private AALabel connTipLabel;
    private AALabel smsRecvLabel;
    private AALabel recvListLabel;
    private AALabel recvMobLabel;
    private AALabel portSetLabel;
    private AALabel comPortLabel;
    private AALabel usePDULabel;
    private JList jList1;
    private JScrollPane jScrollPane1;
    private JTextField txtPhoneNum;
    /**
     * Settings object the controls are loaded from and written back to. It changes only in
     * applySetting, so until Apply is pressed it still holds the last applied values.
     */
    private SmsInfo smsInfo = null;
    /**
     * Recipient numbers shown in jList1; applySetting joins this model, not the text field, to
     * build the stored number string.
     */
    private DefaultListModel listModel;
    /**
     * Controls handed to controlsListener by componentsManager; filled once and only used for that
     * loop.
     */
    private List<Object> obj = null;
    private JPanel jPanel11;
    /**
     * Port names currently in cboCOMPort, with an empty entry at index 0; initPorts relies on this
     * array matching the combo box indexes.
     */
    private String[] ports = null;
    private AAButton btnRefresh;
    private SnmpModel snmpModel;
    /**
     * Compared with the usePDU check box state in its action listener; the shown code never
     * assigns it, so it keeps its default of false.
     */
    private boolean isSelect;
    private AALabel smsLenLabel;
    private JTextField smsLenText;

    /**
     * Groups the PDU and TEXT radio buttons so selecting one deselects the other.
     */
    private ButtonGroup buttonGroup;
    public AAJRadioButton isPDU;
    public AAJRadioButton isTEXT;
    // last applied message type, used to detect changes
    public boolean isPDUredio;
    /**
     * Written alongside isPDUredio in applySetting, but only isPDUredio is read, by the PDU radio
     * listener.
     */
    public boolean isTEXTredio;

    /**
     * Order matters: smsInfo must be set before initValues reads it, and initCompents must create
     * the controls before initValues fills them.
     */
    public SMSPanel(SnmpModel snmpModel) {
        this.snmpModel = snmpModel;
        if (snmpModel != null) {
            this.smsInfo = snmpModel.getSmsInfo();
        }
        // Falls back to an empty SmsInfo when there is no model or the model returns none, so
        // later getter and setter calls have an object to work on.
        if (this.smsInfo == null) {
            this.smsInfo = new SmsInfo();
        }
        // Creates, labels and lays out the controls; listeners and values come afterwards in
        // initValues.
        initCompents();
        initValues();

    }

    /**
     * Creates every control and helper object; it must run before any other method touches a
     * field, since all fields start as null.
     */
    private void initVariables() {
        // create new instance of components
        portSetLabel = new AALabel();
        comPortLabel = new AALabel();
        baudradeLabel = new AALabel();
        usePDULabel = new AALabel();
        noteLabel = new AALabel();
        cboCOMPort = new JComboBox();
        cboBaudRate = new JComboBox();
        usePDU = new JCheckBox();
        connTipLabel = new AALabel();
        btnTest = new AAButton();
        smsRecvLabel = new AALabel();
        recvListLabel = new AALabel();
        jScrollPane1 = new JScrollPane();
        jList1 = new JList();
        recvMobLabel = new AALabel();
        txtPhoneNum = new JTextField();
        btnAdd = new AAButton();
        btnDel = new AAButton();
        btnApply = new AAButton();
        listModel = new DefaultListModel();
        obj = new ArrayList<Object>();
        jPanel11 = new JPanel();
        btnRefresh = new AAButton();
        this.smsLenLabel = new AALabel();
        this.smsLenText = new JTextField();
        buttonGroup=new ButtonGroup();
        this.isPDU=new AAJRadioButton();
        this.isTEXT=new AAJRadioButton();
        // Adding both radio buttons here makes the message type a single choice from the start.
        buttonGroup.add(isPDU);
        buttonGroup.add(isTEXT);
    }

    /**
     * Most captions are key-style strings such as "label.portSet"; the message-type label and the
     * two radio captions are literal text.
     */
    private void setControlsText() {
        // Set components text form the Localized Resource Bundle
        portSetLabel.setText("label.portSet");
        comPortLabel.setText("label.comPort");
        baudradeLabel.setText("label.bit");
        usePDULabel.setText("Message Type");
        btnTest.setText("label.testSend");
        smsRecvLabel.setText("label.smsRecv");
        recvListLabel.setText("label.recvList");
        recvMobLabel.setText("label.recvMob");
        btnAdd.setText("label.add");
        btnDel.setText("label.del");
        btnApply.setText("label.apply");
        btnRefresh.setText("label.refresh");
        this.smsLenLabel.setText("label.smsLen");
        this.isPDU.setText("PDU");
        this.isTEXT.setText("TEXT");
        // When the configured customer name equals this one value, the six field labels get a blue
        // colour and one shared font; otherwise they keep their defaults.
        if (Config.getString("customername").equals("Acme")) {
			comPortLabel.setForeground(new Color(0, 118, 204));
			baudradeLabel.setForeground(new Color(0, 118, 204));
			usePDULabel.setForeground(new Color(0, 118, 204));
			smsLenLabel.setForeground(new Color(0, 118, 204));
			recvMobLabel.setForeground(new Color(0, 118, 204));
			recvListLabel.setForeground(new Color(0, 118, 204));
			// One font object is decoded once and reused for all six labels.
			Font f = Font.decode("Roboto reg 13");
			comPortLabel.setFont(f);
			baudradeLabel.setFont(f);
			usePDULabel.setFont(f);
			smsLenLabel.setFont(f);
			recvMobLabel.setFont(f);
			recvListLabel.setFont(f);
		}

    }

    /**
     * Connects each button, and the phone text field, to its handler; it is called from initValues
     * after the controls exist.
     */
    private void clickButtonEvent() {
        // button acrtion
        btnTest.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnTestActionPerformed(e);
            }

        });

        // Pressing Enter in the phone field runs the same add path as the Add button, even while
        // Add is disabled.
        txtPhoneNum.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jTextField1ActionPerformed(evt);
            }
        });

        btnDel.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                btnDelActionPerformed(e);
            }
        });

        btnAdd.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                btnAddActionPerformed(e);
            }
        });

        btnApply.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                btnApplyActionPerformed(e);
            }
        });
        // Refresh reloads the port list; the new combo box model selects its first item, which is
        // the empty entry, so any earlier port choice is dropped.
        btnRefresh.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                getLocalPorts();
            }
        });
    }

    /**
     * Builds the panel once: controls, captions, starting button states and the GroupLayout, then
     * puts the inner panel in this scroll pane.
     */
    private void initCompents() {
        initVariables();
        setControlsText();
        // Add, Delete and Apply start disabled; listeners enable them once there is text, a
        // selection or a change.
        btnAdd.setEnabled(false);
        btnDel.setEnabled(false);
        btnApply.setEnabled(false);

        jPanel11.setBorder(null);
        // Baud rates offered; initValues replaces this model with the same values before selecting
        // the stored one.
        cboBaudRate.setModel(new DefaultComboBoxModel(new String[]{ "1200",
                "2400", "4800", "9600", "19200" }));
        GroupLayout jPanel11Layout = new GroupLayout(jPanel11);
        jPanel11.setLayout(jPanel11Layout);
        // Horizontal layout: a trailing-aligned column of labels, then a column of port, rate,
        // type, length and Test controls, then the recipient area with the list, phone field,
        // Add/Delete pair and Apply. The list is 120 wide by default and may grow.
        jPanel11Layout
                .setHorizontalGroup(jPanel11Layout
                        .createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(
                                jPanel11Layout
                                        .createSequentialGroup()
                                        .addGap(10, 10, 10)
                                        .addGroup(
                                                jPanel11Layout
                                                        .createParallelGroup(
                                                                GroupLayout.Alignment.TRAILING)
                                                        .addGroup(
                                                                jPanel11Layout
                                                                        .createSequentialGroup()
                                                                        .addGroup(
                                                                                jPanel11Layout
                                                                                        .createParallelGroup(
                                                                                                GroupLayout.Alignment.TRAILING)
                                                                                        .addComponent(
                                                                                                comPortLabel)
                                                                                        .addComponent(
                                                                                                baudradeLabel)
                                                                                        .addComponent(
                                                                                                usePDULabel)
                                                                                        .addComponent(
                                                                                                smsLenLabel))
                                                                        .addGap(10,
                                                                                10,
                                                                                10)
                                                                        .addGroup(
                                                                                jPanel11Layout
                                                                                        .createParallelGroup(
                                                                                                GroupLayout.Alignment.LEADING)
                                                                                        .addComponent(
                                                                                                btnTest)
                                                                                        .addComponent(
                                                                                                portSetLabel)
                                                                                        
                                                                                        .addGroup(jPanel11Layout.createSequentialGroup()
                                                                                        .addComponent(isTEXT)
                                                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                                        .addComponent(isPDU))
                                                                                        .addComponent(smsLenText,
                                                                                                GroupLayout.PREFERRED_SIZE,
                                                                                                50,
                                                                                                GroupLayout.PREFERRED_SIZE)
                                                                                        .addComponent(
                                                                                                cboBaudRate,
                                                                                                GroupLayout.PREFERRED_SIZE,
                                                                                                80,
                                                                                                GroupLayout.PREFERRED_SIZE)

                                                                                        .addGroup(
                                                                                                jPanel11Layout
                                                                                                        .createSequentialGroup()
                                                                                                        .addComponent(
                                                                                                                cboCOMPort,
                                                                                                                GroupLayout.PREFERRED_SIZE,
                                                                                                                80,
                                                                                                                GroupLayout.PREFERRED_SIZE)
                                                                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                                                        .addComponent(
                                                                                                                btnRefresh))

                                                                        )
                                                                        .addGap(10,
                                                                                10,
                                                                                10)
                                                                        .addComponent(recvListLabel))
                                                        .addComponent(
                                                                recvMobLabel))
                                        .addGap(10, 10, 10)
                                        .addGroup(
                                                jPanel11Layout
                                                        .createParallelGroup(
                                                                GroupLayout.Alignment.LEADING)
                                                        .addGroup(
                                                                jPanel11Layout
                                                                        .createSequentialGroup()
                                                                        .addComponent(
                                                                                btnAdd)
                                                                        .addPreferredGap(
                                                                                LayoutStyle.ComponentPlacement.RELATED)
                                                                        .addComponent(
                                                                                btnDel))
                                                        .addGroup(
                                                                jPanel11Layout
                                                                        .createParallelGroup(
                                                                                GroupLayout.Alignment.LEADING,
                                                                                false)
                                                                        .addComponent(
                                                                                smsRecvLabel)
                                                                        .addComponent(
                                                                                jScrollPane1,
                                                                                GroupLayout.DEFAULT_SIZE,
                                                                                120,
                                                                                Short.MAX_VALUE)
                                                                        .addComponent(
                                                                                txtPhoneNum))
                                                        .addGroup(
                                                                jPanel11Layout
                                                                        .createParallelGroup(
                                                                                GroupLayout.Alignment.LEADING,
                                                                                false)
                                                                        .addComponent(
                                                                                btnApply)))
                                        .addContainerGap()));
        // Vertical layout: each label sits on one row with its control, and the recipient list to
        // the right has a fixed height of 100 next to the rows of left-hand controls.
        jPanel11Layout
                .setVerticalGroup(jPanel11Layout
                        .createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(
                                jPanel11Layout
                                        .createSequentialGroup()
                                        .addGap(10, 10, 10)
                                        .addGroup(
                                                jPanel11Layout
                                                        .createParallelGroup(
                                                                GroupLayout.Alignment.CENTER)
                                                        .addComponent(
                                                                portSetLabel)
                                                        .addComponent(
                                                                smsRecvLabel))
                                        .addGap(10, 10, 10)
                                        .addGroup(
                                                jPanel11Layout
                                                        .createParallelGroup(
                                                                GroupLayout.Alignment.LEADING)
                                                        .addGroup(
                                                                jPanel11Layout
                                                                        .createSequentialGroup()
                                                                        .addGroup(
                                                                                jPanel11Layout
                                                                                        .createParallelGroup(
                                                                                                GroupLayout.Alignment.CENTER)
                                                                                        .addComponent(
                                                                                                btnRefresh)
                                                                                        .addComponent(
                                                                                                cboCOMPort,
                                                                                                GroupLayout.PREFERRED_SIZE,
                                                                                                GroupLayout.DEFAULT_SIZE,
                                                                                                GroupLayout.PREFERRED_SIZE)
                                                                                        .addComponent(
                                                                                                comPortLabel)
                                                                                        .addComponent(
                                                                                                recvListLabel))
                                                                        .addGap(10,
                                                                                10,
                                                                                10)
                                                                        .addGroup(
                                                                                jPanel11Layout
                                                                                        .createParallelGroup(
                                                                                                GroupLayout.Alignment.CENTER)
                                                                                        .addComponent(
                                                                                                cboBaudRate,
                                                                                                GroupLayout.PREFERRED_SIZE,
                                                                                                GroupLayout.DEFAULT_SIZE,
                                                                                                GroupLayout.PREFERRED_SIZE)
                                                                                        .addComponent(
                                                                                                baudradeLabel))
                                                                        .addGap(10,
                                                                                10,
                                                                                10)
                                                                        .addGroup(
                                                                                jPanel11Layout
                                                                                        .createParallelGroup(
                                                                                                GroupLayout.Alignment.CENTER)
                                                                                        .addComponent(
                                                                                                usePDULabel)
                                                                                        .addComponent(this.isTEXT)
                                                                                        .addComponent(this.isPDU))
                                                                        .addGap(10,
                                                                                10,
                                                                                10)
                                                                        .addGroup(
                                                                                jPanel11Layout
                                                                                        .createParallelGroup(
                                                                                                GroupLayout.Alignment.CENTER)
                                                                                        .addComponent(
                                                                                                smsLenLabel)
                                                                                        .addComponent(
                                                                                                smsLenText)
                                                                                        )
                                                                                        .addGap(10,
                                                                                10,
                                                                                10)
                                                                        .addGroup(
                                                                                jPanel11Layout
                                                                                        .createParallelGroup(
                                                                                                GroupLayout.Alignment.BASELINE)
                                                                                        .addComponent(
                                                                                                txtPhoneNum,
                                                                                                GroupLayout.PREFERRED_SIZE,
                                                                                                GroupLayout.DEFAULT_SIZE,
                                                                                                GroupLayout.PREFERRED_SIZE)
                                                                                        .addComponent(
                                                                                                recvMobLabel))
                                                                        .addPreferredGap(
                                                                                LayoutStyle.ComponentPlacement.UNRELATED)
                                                                        .addGroup(
                                                                                jPanel11Layout
                                                                                        .createParallelGroup(
                                                                                                GroupLayout.Alignment.BASELINE)
                                                                                        .addComponent(
                                                                                                btnTest)
                                                                                        .addComponent(
                                                                                                btnAdd)
                                                                                        .addComponent(
                                                                                                btnDel))
                                                                        .addPreferredGap(
                                                                                LayoutStyle.ComponentPlacement.UNRELATED)
                                                                        .addGroup(
                                                                                jPanel11Layout
                                                                                        .createParallelGroup(
                                                                                                GroupLayout.Alignment.BASELINE)
                                                                                        .addComponent(
                                                                                                btnApply)))
                                                        .addComponent(
                                                                jScrollPane1,
                                                                GroupLayout.PREFERRED_SIZE,
                                                                100,
                                                                GroupLayout.PREFERRED_SIZE))
                                        .addPreferredGap(
                                                LayoutStyle.ComponentPlacement.RELATED,
                                                10, Short.MAX_VALUE)));

        // The list must be the scroll pane's view for its entries to scroll when they exceed the
        // 100-pixel height.
        jScrollPane1.setViewportView(jList1);
        // Make the layout
        setViewportView(jPanel11);
        // Clearing the border leaves only the inner panel's content visible at the edges.
        setBorder(null);
    }

    /**
     * Delete removes whichever recipient is selected in jList1.
     */
    protected void btnDelActionPerformed(ActionEvent e) {
        deleteReceiver();
    }

    /**
     * Sends a test message using smsInfo, which holds the last applied settings, so unsaved edits
     * in the controls are not part of the test.
     */
    protected void btnTestActionPerformed(ActionEvent evt) {
        // The button is disabled while testSms runs on the event thread, which blocks repeat
        // clicks until the call and its dialog finish.
        btnTest.setEnabled(false);
        String flag = snmpModel.testSms(smsInfo);
        // Only a result equal to "success", ignoring case, counts as sent; any other text or a
        // null result shows the failure warning.
        if ("success".equalsIgnoreCase(flag)) {
            DisplayMessage.showInfoDialog("alert.smsSendOK");
        } else {
            DisplayMessage.showWarningDialog("alert.smsSendFailure");
        }
        btnTest.setEnabled(true);
    }

    /**
     * Checks the trimmed message-length text before saving; if StrUtils.checkNum returns true, an
     * error dialog appears and nothing is applied, so Apply stays enabled.
     */
    protected void btnApplyActionPerformed(ActionEvent evt) {
        String len = this.smsLenText.getText().trim();
        // Both lines print the length check to standard output and don't affect the result.
        System.out.println("---check----len:" + len);
        System.out.println("---check----len:" + StrUtils.checkNum(len));
        if(StrUtils.checkNum(len)){
			DisplayMessage.showErrorDialog("please enter a number value in msg's Max length");
			return;
		}
        // After applySetting returns, Apply is disabled, including when applySetting returned
        // early because a combo box had no selection.
        applySetting();
        btnApply.setEnabled(false);
    }

    protected void btnAddActionPerformed(ActionEvent evt) {
        addReceiver();
    }

    /**
     * Handler for Enter in the phone field; it reuses the Add button path.
     */
    private void jTextField1ActionPerformed(ActionEvent evt) {
        btnAddActionPerformed(evt);
    }

    /**
     * Loads stored settings into the controls after the listeners are attached. Selecting values
     * fires those listeners, so Apply is reset to disabled after the port and baud-rate
     * selections.
     */
    private void initValues() {
        componentsManager();
        clickButtonEvent();
        // getLocalPorts must run before initPorts, because initPorts searches the ports array that
        // getLocalPorts builds.
        getLocalPorts();
        initPorts();
        btnApply.setEnabled(false);

        // Selects the stored rate by exact string match; if none matches, such as a stored value
        // of "115200", the combo keeps its first entry "1200".
        String[] arrBit = { "1200", "2400", "4800", "9600", "19200" };
        cboBaudRate.setModel(new DefaultComboBoxModel(arrBit));
        for (int j = 0; j < arrBit.length; j++) {
            if (arrBit[j].equals(smsInfo.getBit())) {
                this.cboBaudRate.setSelectedIndex(j);
                // Selecting an index fires the combo's item listener, which enables Apply, so it
                // is disabled again here.
                btnApply.setEnabled(false);
                break;
            }
        }

        // Any value other than PDU is shown as TEXT, so one radio button is always selected after
        // loading.
        if (smsInfo.isUsePDU()) {
            this.isPDU.setSelected(true);
        } else {
            this.isTEXT.setSelected(true);
        }
        this.smsLenText.setText(smsInfo.getMsgLen());

        // Stored recipients are one comma-separated string; a null value is treated as empty,
        // giving an empty list.
        String receiveArr = smsInfo.getMobileNums();
        if (receiveArr == null) {
            receiveArr = "";
        }
        if (!"".equalsIgnoreCase(receiveArr)) {
            // "A,B" becomes two entries, while a value without a comma is added whole; split drops
            // trailing empty parts, so "A,B," also gives two entries.
            if (receiveArr.indexOf(",") != -1) {
                String[] strings = receiveArr.split(",");
                for (int i = 0; i < strings.length; i++) {
                    listModel.add(i, strings[i]);
                }
            } else {
                listModel.addElement(receiveArr);
            }
        }
        // The model is attached after it is filled; the same model object is reused by every later
        // add and delete.
        jList1.setModel(listModel);
        PDUslt = smsInfo.isUsePDU();
        comport = smsInfo.getComPort();
        smsbits = smsInfo.getBit();
        messagelength = smsInfo.getMsgLen();
    }

    /**
     * Rebuilds the port combo box from the model's port list, inserting an empty entry first so
     * "no port" can be chosen. For ports COM1 and COM3 the array is ["", "COM1", "COM3"].
     */
    public void getLocalPorts() {
        List<String> portList = this.snmpModel.getPorts();
        // The empty entry is inserted straight into the list returned by getPorts before it is
        // copied into the ports array.
        portList.add(0, "");
        this.ports = new String[portList.size()];
        for (int i = 0; i < portList.size(); i++) {
            this.ports[i] = portList.get(i);
        }
        // A new model selects its first item, the empty entry, until initPorts or the user picks
        // another.
        this.cboCOMPort.setModel(new DefaultComboBoxModel(this.ports));
    }

    /**
     * Selects the stored port in the combo box by exact string match against the ports array; an
     * empty stored port, or one no longer listed, selects index 0, the empty entry.
     */
    public void initPorts() {
        String com = smsInfo.getComPort();
        if (!"".equals(com)) {
            for (int i = 0; i < this.ports.length; i++) {
                // With ports ["", "COM1", "COM3"] and a stored "COM3", the loop sets index 0 on
                // the two misses and then index 2 on the match and stops.
                if (com.equals(ports[i])) {
                    this.cboCOMPort.setSelectedIndex(i);
                    break;
                } else {
                    this.cboCOMPort.setSelectedIndex(0);
                }
            }
        } else {
            this.cboCOMPort.setSelectedIndex(0);
        }
    }

    /**
     * Adds the trimmed number from the text field to the recipient list after checks for empty
     * text and phone-number format; both failures show the same error dialog and leave the list
     * unchanged.
     */
    public void addReceiver() {
        String receiver = txtPhoneNum.getText().trim();
        if (StrUtils.checkNull(receiver)) {
            DisplayMessage.showErrorDialog("label.invalidMob");
            return;
        }
        if (!StrUtils.checkPhoneNum(receiver)) {
            DisplayMessage.showErrorDialog("label.invalidMob");
            return;
        }
        // A number already in the list is not added again; the field is focused with its text
        // selected so the user can correct it, and Apply is left as it was.
        if (listModel.contains(receiver)) {
            txtPhoneNum.requestFocus();
            txtPhoneNum.selectAll();
            return;
        }
        listModel.addElement(receiver);

        jList1.setModel(listModel);
        // A new recipient is a change to apply; the field is then cleared, but Add stays enabled
        // until the next key release in the field updates it.
        btnApply.setEnabled(true);
        txtPhoneNum.setText("");
    }

    /**
     * Removes the selected recipient and marks the settings as changed.
     */
    public void deleteReceiver() {
        int index = jList1.getSelectedIndex();
        // The entry is removed by index, so the rest of the list shifts up to fill its place.
        listModel.remove(index);
        // An empty list leaves nothing to delete, so Delete is disabled.
        if (listModel.isEmpty()) {
            btnDel.setEnabled(false);
        }
        // Setting the model again, even the same one, clears the list's selection, and the
        // selection listener then disables Delete until another entry is chosen.
        jList1.setModel(listModel);
        btnApply.setEnabled(true);

    }

    /**
     * Copies the control values into smsInfo and hands it to the model; both combo boxes must have
     * a selection or nothing is stored.
     */
    public void applySetting() {
        if (this.cboCOMPort.getSelectedItem() == null
                || this.cboBaudRate.getSelectedItem() == null) {
            return;
        }
        String com = this.cboCOMPort.getSelectedItem().toString()
                .trim();
        String bit = this.cboBaudRate.getSelectedItem().toString()
                .trim();
        // Message type defaults to TEXT when neither radio button is selected; the isPDUredio and
        // isTEXTredio pair records the applied choice for the PDU radio listener.
        boolean currPDU = false;
        if (this.isTEXT.isSelected()) {
            currPDU = false;
            isPDUredio = false;
            isTEXTredio = true;
        }
        if (this.isPDU.isSelected()) {
            currPDU = true;
            isPDUredio = true;
            isTEXTredio = false;
        }
        // The length is stored as the field's raw text; the check in btnApplyActionPerformed used
        // the trimmed text.
        String msgLen = this.smsLenText.getText();
        StringBuffer recievers = new StringBuffer();
        // Joins the recipients with a comma after each one; entries A and B give "A,B,", and the
        // trailing comma is cut off below to give "A,B".
        for (int i = 0; i < listModel.size(); i++) {
            recievers.append(listModel.get(i)).append(",");
        }

        smsInfo.setComPort(com);
        smsInfo.setBit(bit);
        smsInfo.setUsePDU(currPDU);
        String smsStr = "";

        // With no recipients the buffer is empty and the stored string stays "", so the substring
        // step never sees a length of zero.
        if (!"".equals(recievers.toString())) {
            smsStr = recievers.toString().substring(0,
                    recievers.length() - 1);
        }
        smsInfo.setMobileNums(smsStr);
        smsInfo.setMsgLen(msgLen);
        // The model receives the same SmsInfo instance this panel keeps editing, and Config is
        // asked to refresh its properties afterwards.
        snmpModel.updateSmsInfo(smsInfo);
        Config.refreashProperties();
    }

    /**
     * Attaches change listeners: the listed controls get listeners chosen by their type, and the
     * length field and PDU radio button get their own listeners here.
     */
    private void componentsManager() {
        obj.add(cboCOMPort);
        obj.add(usePDU);
        obj.add(cboBaudRate);
        obj.add(txtPhoneNum);
        obj.add(jList1);
        obj.add(btnAdd);
        obj.add(btnDel);
        obj.add(btnTest);
        obj.add(btnApply);
        // The button group is listed too, but controlsListener only acts on combo boxes, check
        // boxes, text fields and lists, so the group gets no listener.
        obj.add(this.buttonGroup);
        for (int i = 0; i < obj.size(); i++) {
            controlsListener(obj.get(i));
        }
        // Apply is enabled while the length field holds non-blank text and disabled when it is
        // blank, updated on each key release.
        this.smsLenText.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent arg0) {
                if (smsLenText.getText().trim().length() > 0) {
                    btnApply.setEnabled(true);
                } else {
                    btnApply.setEnabled(false);
                }
            }
        });
        // Fires when the PDU radio button is selected or deselected, which also happens when TEXT
        // is chosen, since the two are grouped.
        this.isPDU.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                System.out.println("isPDUredio:" + isPDUredio);
                System.out.println("isPDU.isSelected():" + isPDU.isSelected());
                // Apply is enabled only when the PDU state differs from the last applied one; with
                // PDU applied, choosing TEXT gives false against true and enables it. Switching
                // back does not disable it.
                if (isPDU.isSelected() != isPDUredio) {
                    btnApply.setEnabled(true);
                }
            }
        });
    }

    /**
     * Adds a listener that fits the object's type; an object matching none of the four types gets
     * no listener.
     */
    private void controlsListener(final Object object) {
        if (object instanceof JComboBox) {
            ((JComboBox) object).addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    // Each selection change fires a DESELECTED and a SELECTED event; checking for
                    // SELECTED enables Apply once per change.
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        btnApply.setEnabled(true);

                    }
                }
            });
        }

        if (object instanceof JCheckBox) {
            ((JCheckBox) object).addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    // The check box enables Apply when its state differs from isSelect.
                    if (usePDU.isSelected() != isSelect) {
                        btnApply.setEnabled(true);
                    }

                }
            });
        }

        if (object instanceof JTextField) {
            ((JTextField) object).addKeyListener(new KeyAdapter() {
                public void keyReleased(KeyEvent arg0) {
                    // The text field enables Add while it holds non-blank text, so blank numbers
                    // can't be added with the button.
                    if (((JTextField) object).getText().trim().length() > 0) {
                        btnAdd.setEnabled(true);
                    } else {
                        btnAdd.setEnabled(false);
                    }
                }
            });
        }

        if (object instanceof JList) {
            ((JList) object).addListSelectionListener(new ListSelectionListener() {

                public void valueChanged(ListSelectionEvent e) {
                    // With no selection getSelectedIndex returns -1 and isSelectedIndex(-1) is
                    // false, so Delete is disabled whenever nothing is selected.
                    if (jList1
                            .isSelectedIndex(jList1.getSelectedIndex())) {
                        btnDel.setEnabled(true);

                    } else {
                        btnDel.setEnabled(false);
                    }
                }
            });
        }
    }
}
