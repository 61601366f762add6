/*
 * Builds and runs the main window of a desktop tool that scans address ranges for devices, lists
 * them in a table and lets the user view and change the settings of one selected device. A static
 * block installs a JTattoo theme chosen by a configured customer name before any component exists.
 * The constructor creates the five settings panels, starts a socket service, builds the device
 * table, the editable address list and the tabbed area above an output pane, and then wires every
 * listener. A scan turns the address list into single addresses and hands them to a background
 * SearchIP; setTableData keeps the table rows and ipStrList in the same order, so a clicked row
 * index maps to the device IP stored as the model's current address. dispose resets SNMP status,
 * sends a close command to a local UDP port and stops the clock thread.
 */
package cn.com.sellato.main;

import cn.com.voltronic.util.Constants;
import cn.com.voltronic.util.VolStr;
import cn.com.sellato.bean.IpInfo;
import cn.com.sellato.bean.SNMPInfo;
import cn.com.sellato.componet.AAButton;
import cn.com.sellato.componet.AACheckbox;
import cn.com.sellato.componet.AAJMenu;
import cn.com.sellato.componet.AAJMenuItem;
import cn.com.sellato.componet.AAJTabbedPane;
import cn.com.sellato.componet.AALabel;
import cn.com.sellato.componet.AAPanel;
import cn.com.sellato.componet.AATitleBorder;
import cn.com.sellato.componet.I18NBundle;
import cn.com.sellato.componet.I18NListener;
import cn.com.sellato.componet.ShowMsgPane;
import cn.com.sellato.dialog.MyDialog;
import cn.com.sellato.ip.SearchAfterReset;
import cn.com.sellato.ip.SearchIP;
import cn.com.sellato.udp.SearchAction;
import cn.com.sellato.udp.SocketService;
import cn.com.sellato.udp.UdpClient;
import cn.com.sellato.utilities.Clock;
import cn.com.sellato.utilities.Config;
import cn.com.sellato.utilities.PropertiesUtils;
import cn.com.sellato.utilities.SNMPMyConstants;
import cn.com.sellato.view.panel.BaseInfoPanel;
import cn.com.sellato.view.panel.IPSettingPanel;
import cn.com.sellato.view.panel.OnlineUpgradePanel;
import cn.com.sellato.view.panel.SMSPanel;
import cn.com.sellato.view.panel.SystemManagerPanel;
import cn.com.sellato.view.panel.TrapAddressPanel;

import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;

import org.apache.log4j.Logger;

/**
 * Main frame that owns all shared UI state: the table model and its backing vectors, the address
 * list model, the output pane given to SnmpModel, and the settings panels, which are all built
 * with a reference back to this frame. Some buttons and the table are public static, so other
 * classes can enable or disable them without holding the instance. It implements I18NListener, but
 * changeLang does nothing here; the language menu items refresh the table header themselves.
 */
public class SNMPMainJFrame extends JFrame implements I18NListener
{

    private static final long serialVersionUID = -3674903760261013445L;

    private static Logger logger = Logger.getLogger(SNMPMainJFrame.class);
    
    /**
     * Lazily created instance handed out by getInstanse; main and any direct constructor call
     * build separate frames that do not set this field.
     */
    private static SNMPMainJFrame _snmpMain = null;
    
    /**
     * Central model for device operations; it is created only after initComponents because it is
     * given showMsg, which initComponents creates.
     */
    public SnmpModel _snmpModel;
    
    /**
     * Holds the text entered in the add-address dialog; the add handler clears it before opening
     * the dialog and reads it back afterwards.
     */
    public static String _ipString;
    
    /**
     * Clock thread that drives the text of setTime_value; it is started in initComponents and
     * stopped in dispose through setGo(false).
     */
    public Clock clock = null;
    
    /**
     * While true, the table click handler returns at once, so no device can be selected or loaded
     * during an upgrade.
     */
    public static boolean IS_UPGRADING = false;
    
    private JButton restart_bt;
    private JLabel setTime_label;
    private JLabel setTime_value;
    private JButton setTime_bt;
    public static JButton bt_scanSnmp;
    public static JButton addIP_bt;
    public static JButton delIP_bt;
    private JButton submitmac_bt;
    private JLabel picture;
    private JCheckBox allowrestart_ch;
    private JCheckBox changeMac;
    private JLabel statusLabelC;
    private JLabel statusLabelV;
    /**
     * Static so the listeners and setEnabledAll can reach it; its contents always come from
     * ipListModel, which is refilled from _snmpModel.getIPList after each add or delete.
     */
    private static JList ipList;
    private AAPanel jPanel1;
    private AAPanel jPanel2;
    private AAPanel jPanel7;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JScrollPane jScrollPane3;
    private JSeparator jSeparator2;
    private AAJTabbedPane jTabbedPane1;
    /**
     * Table of scanned devices; its row order matches ipStrList, which the click handler relies on
     * to turn a row index into an IP.
     */
    public static JTable jTable1;
    /**
     * Output window text pane; SnmpModel, SearchAction and ShowMsgPane all write status messages
     * into it.
     */
    public JTextPane showMsg; /* 显示操作结果和信息 */
    /**
     * Device settings captured on the last single-click in non-multicast mode; ipInfohavechange
     * compares edited values against it.
     */
    public IpInfo oldIpInfo;
    /**
     * Device settings captured on the last single-click in multicast mode; the multicast branch of
     * ipInfohavechange compares against it.
     */
    public SNMPInfo oldIpInfo2;
    /**
     * Multicast flag of the selected device as returned by _snmpModel.init: "0" and "1" select the
     * two loading and comparison paths, and any other value makes ipInfohavechange return false.
     */
    public String ismulticast;
    /**
     * Backing model for ipList; getAllIPList reads its entries to build the scan targets.
     */
    private DefaultListModel ipListModel;
    /**
     * Table model built from tableData and tableTitle by reference, so clearing or refilling those
     * vectors and calling setDataVector changes what the table shows.
     */
    private DefaultTableModel ipTableModel;
    
    /**
     * Device IPs in table row order; setTableData rebuilds it together with tableData, and dispose
     * passes it to initSnmpStatus.
     */
    public List<String> ipStrList;
    
    /**
     * Row data shared with ipTableModel; each row holds the IP address followed by the MAC
     * address.
     */
    private Vector<Vector<String>> tableData = new Vector<Vector<String>>(); /* table数据 */
    /**
     * Column titles shared with ipTableModel; the constructor fills four titles, and
     * refreshTableTitle replaces them with two, an IP column and a MAC column, to match the two
     * cells each row holds.
     */
    private Vector<String> tableTitle = new Vector<String>(); /* table标题 */


    /* 短信宝面板 */
    private SMSPanel smsPanel;
    
    public static boolean isNewSnmp = false;
    
    public BaseInfoPanel baseInfo;
    public IPSettingPanel ipSetting;
    public OnlineUpgradePanel onlineUpgrade;
    public SystemManagerPanel systemManager;
    public TrapAddressPanel trapAddress;
    
    
    /**
     * Runs once when the class loads, before any frame is built, so every component created later
     * uses the installed look and feel. It fills a Properties object with "R G B" colour strings
     * for one of three customer themes, picked by the configured customer name, with an else
     * branch for all other names. It passes them to the JTattoo Smart theme before selecting that
     * look and feel. Any exception is printed and the platform default look and feel stays in
     * place.
     */
    static
    {
        try
        {
            Properties props = new Properties();
            
            if (Config.getString("customername").equals("NEXTVisionPro"))
            {
                props.put("frameColor", "165 203 9");/* 外边框颜色 */
                props.put("gridColor", "165 203 9");/* 表格边框 */
                props.put("tooltipBackgroundColor", "240 250 190");/* 提示背景色 */
                props.put("logoString", ""); /* 显示logo */
                
                props.put("selectionBackgroundColor", "215 250 90");/* 选中时背景色 */
                props.put("menuSelectionBackgroundColor", "215 250 90");/* 菜单选中时背景色 */
                
                props.put("menuBackgroundColor", "236 254 207");/* 菜单背景色 */
                
                props.put("menuColorLight", "215 250 90");/* 菜单背景色 */
                props.put("menuColorDark", "236 254 207");/* 菜单背景色 */
                
                props.put("controlColor", "240 250 190");/* 不知道控制什么颜色 */
                props.put("controlColorLight", "240 250 190");/* 表格表头背景色 */
                props.put("controlColorDark", "215 250 90");/* tab页背景色 */
                props.put("buttonColor", "218 230 254");/* 按钮背景色 */
                props.put("buttonColorLight", "255 255 255");/* 按钮背景色 */
                props.put("buttonColorDark", "244 242 232");/* 按钮背景色 */
                props.put("rolloverColor", "240 250 190");/* 按钮背景色 */
                props.put("rolloverColorLight", "240 250 190");/* 按钮背景色 */
                props.put("rolloverColorDark", "215 250 90");/* 按钮背景色 */
                
                props.put("windowTitleForegroundColor", "0 0 0");/* 标题栏前景色 */
                props.put("windowTitleBackgroundColor", "165 203 9");/* 标题栏背景色 */
                props.put("windowTitleColorLight", "240 250 190");/* 标题栏颜色 */
                props.put("windowTitleColorDark", "165 203 9");/* 标题栏颜色 */
 
                props.put("windowBorderColor", "240 250 190");/* 窗口边框颜色 */
                
                props.put("backgroundColor", "236 254 207");/* 背景色,主界面颜色 */
                props.put("backgroundColorLight", "236 254 207");/* 背景色 */
                props.put("backgroundColorDark", "215 250 90");/* 背景色 */
            }
            else if (Config.getString("customername").equals("Brightwell"))
            {
                props.put("frameColor", "151 151 151");/* 外边框颜色 */
                props.put("gridColor", "151 151 151");/* 表格边框 */
                props.put("tooltipBackgroundColor", "218 254 230");/* 提示背景色 */
                
                props.put("selectionBackgroundColor", "255 255 255");/* 选中时背景色 */
                props.put("menuSelectionBackgroundColor", "151 151 151");/* 菜单选中时背景色 */
                
                props.put("menuBackgroundColor", "255 255 255");/* 菜单背景色 */
                
                props.put("menuColorLight", "255 255 255");/* 菜单背景色 */
                props.put("menuColorDark", "255 255 255");/* 菜单背景色 */
                props.put("logoString", ""); /* 显示logo */
                
                props.put("controlColor", "218 254 230");/* 不知道控制什么颜色 */
                props.put("controlColorLight", "218 254 230");/* 表格表头背景色 */
                props.put("controlColorDark", "180 240 197");/* tab页背景色 */
                props.put("buttonColor", "218 230 254");/* 按钮背景色 */
                props.put("buttonColorLight", "255 255 255");/* 按钮背景色 */
                props.put("buttonColorDark", "255 255 255");/* 按钮背景色 */
                props.put("rolloverColor", "255 255 255");/* 按钮背景色 */
                props.put("rolloverColorLight", "255 255 255");/* 按钮背景色 */
                props.put("rolloverColorDark", "255 255 255");/* 按钮背景色 */
                
                props.put("windowTitleForegroundColor", "255 255 255");/* 标题栏前景色 */
                props.put("windowTitleBackgroundColor", "0 118 204");/* 标题栏背景色 */
                props.put("windowTitleColorLight", "0 118 204");/* 标题栏颜色 */
                props.put("windowTitleColorDark", "0 118 204");/* 标题栏颜色 */
                
                props.put("windowBorderColor", "255 255 255");/* 窗口边框颜色 */
                props.put("controlTextFont", "Roboto bold 13");/* 文本字体 */
                
                props.put("disabledForegroundColor", "140 140 140");// 输入框字体颜色
                props.put("inputForegroundColor", "140 140 140");// 输入框字体颜色
                props.put("selectionForegroundColor", "0 118 204");/* 选中文字颜色 */
                props.put("focusColor", "0 118 204");/* 选中文字颜色 */
                props.put("buttonForegroundColor", "0 118 204");/* 按钮颜色 */
                props.put("controlDarkShadowColor", "151 151 151");/* 不知道是控制什么颜色 */
                props.put("menuForegroundColor", "140 140 140");// 菜单顶部字体颜色
                props.put("foregroundColor", "0 118 204");// 按钮字体颜色
                
                props.put("disabledBackgroundColor", "236 245 253");// 输入框背景颜色
                
                props.put("backgroundColor", "255 255 255");/* 背景色,主界面颜色 */
                props.put("backgroundColorLight", "255 255 255");/* 背景色 */
                props.put("backgroundColorDark", "255 255 255");/* 背景色 */
            }
            else
            {
                props.put("frameColor", "93 167 222");/* 外边框颜色 */
                props.put("gridColor", "93 167 222");/* 表格边框 */
                props.put("tooltipBackgroundColor", "218 254 230");/* 提示背景色 */
                props.put("selectionBackgroundColor", "180 240 197");/* 选中时背景色 */
                props.put("menuSelectionBackgroundColor", "180 240 197");/* 菜单选中时背景色 */
                
                props.put("menuBackgroundColor", "205 231 246");/* 菜单背景色 */
                
                props.put("menuColorLight", "203 231 249");/* 菜单背景色 */
                props.put("menuColorDark", "205 231 246");/* 菜单背景色 */
                props.put("logoString", ""); /* 显示logo */
                
                props.put("controlColor", "218 254 230");/* 不知道控制什么颜色 */
                props.put("controlColorLight", "218 254 230");/* 表格表头背景色 */
                props.put("controlColorDark", "180 240 197");/* tab页背景色 */
                props.put("buttonColor", "218 230 254");/* 按钮背景色 */
                props.put("buttonColorLight", "255 255 255");/* 按钮背景色 */
                props.put("buttonColorDark", "244 242 232");/* 按钮背景色 */
                props.put("rolloverColor", "218 254 230");/* 按钮背景色 */
                props.put("rolloverColorLight", "218 254 230");/* 按钮背景色 */
                props.put("rolloverColorDark", "180 240 197");/* 按钮背景色 */
                
                props.put("windowTitleForegroundColor", "0 0 0");/* 标题栏前景色 */
                props.put("windowTitleBackgroundColor", "93 167 222");/* 标题栏背景色 */
                props.put("windowTitleColorLight", "218 254 230");/* 标题栏颜色 */
                props.put("windowTitleColorDark", "93 167 222");/* 标题栏颜色 */
                
                props.put("windowBorderColor", "218 254 230");/* 窗口边框颜色 */
                
                props.put("backgroundColor", "205 231 246");/* 背景色,主界面颜色 */
                props.put("backgroundColorLight", "205 231 246");/* 背景色 */
                props.put("backgroundColorDark", "180 240 197");/* 背景色 */
            }
            
            // The theme must be set before setLookAndFeel, because the look and feel reads the
            // current theme when it is installed.
            com.jtattoo.plaf.smart.SmartLookAndFeel.setCurrentTheme(props);
            
            javax.swing.UIManager.setLookAndFeel("com.jtattoo.plaf.smart.SmartLookAndFeel");
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }


    /**
     * Synchronized so two threads calling at the same time cannot both see null and build two
     * frames; later calls return the same instance.
     */
    public static synchronized SNMPMainJFrame getInstanse()
    {
        if (_snmpMain == null)
        {
            _snmpMain = new SNMPMainJFrame();
        }
        
        return _snmpMain;
    }



    /**
     * Creates new form SNMPMainJFrame
     */
    public SNMPMainJFrame()
    {
        // Properties are loaded first, before the panels and labels that may read them are built.
        PropertiesUtils.initProperties();
        
        // The five panels are created before initComponents, which adds them as tabs in this
        // order; that order fixes the tab indices used by the show methods, 0 to 4.
        baseInfo = new BaseInfoPanel(this);
        ipSetting = new IPSettingPanel(this);
        onlineUpgrade = new OnlineUpgradePanel(this);
        systemManager = new SystemManagerPanel(this);
        trapAddress = new TrapAddressPanel(this);
        
        // The socket service runs on its own thread from the start, independent of the window
        // becoming visible.
        SocketService socket = new SocketService();
        socket.start();
        
        ipStrList = new ArrayList<String>();
        
        // Titles must exist before initComponents, because the table model is constructed from
        // tableTitle there.
        tableTitle.add(bd.getString("label.ipaddress"));
        tableTitle.add(bd.getString("label.ipname"));        
        tableTitle.add(bd.getString("label.address"));
        tableTitle.add(bd.getString("label.description"));
        
        // Order matters from here on: initComponents creates showMsg, SnmpModel needs showMsg,
        // processComponents needs _snmpModel for the address list and the SMS panel, and each
        // panel's processComponents runs only once the whole frame is wired.
        initComponents();
        
        /* 操作模型类初始化 */
        _snmpModel = new SnmpModel(this, showMsg);
        
        processComponents();

        baseInfo.processComponents();
        ipSetting.processComponents();
        onlineUpgrade.processComponents();
        systemManager.processComponents();
        trapAddress.processComponents();
    }


    /*****
     * 
     * 设置菜单项 
     * 
     */
    public JMenuBar getMyMenuBar()
    {
        // Builds four menus, System, Configure, Language and Help, whose items forward to frame
        // methods. Menu and item texts are given as resource keys such as label.system, except for
        // the System manager item, which uses literal text like its tab.
        JMenuBar jmb = new JMenuBar();
        
        /* 系统管理 */
        AAJMenu jm1 = new AAJMenu("label.system");
        /* 配置模块 */
        AAJMenu jm2 = new AAJMenu("label.configure");
        /* 语言 */
        AAJMenu jm3 = new AAJMenu("label.language");
        /* 帮助 */
        AAJMenu jm4 = new AAJMenu("label.help");
        
        jmb.add(jm1);
        jmb.add(jm2);
        jmb.add(jm3);
        jmb.add(jm4);

        // Font used only for the Configure items under one customer name, matching that theme's
        // menu look.
        Font f = Font.decode("Roboto reg 13");
        /*------------------------------------------登录,注销,退出系统------------------------------------------*/
        /* 登录 */
        JMenuItem loginItem = new AAJMenuItem();
        loginItem.setText("label.login");
        loginItem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                _snmpModel.showLoginView(true);
            }
        });
        /* 注销 */
        JMenuItem logoutItem = new AAJMenuItem();
        logoutItem.setText("label.logout");
        logoutItem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // A dialog result of 0 is treated as confirmation; only then are the stored SNMP
                // passwords dropped and the write password emptied, so later write operations need
                // a new login.
                int res = MyDialog.showConfirmDialog("label.message7");
                if (res == 0)
                {
                    /* 移出密码list */
                    _snmpModel._passwordList.clear();
                    /* snmp写访问控制密码 */
                    _snmpModel._publicPwd = "";
                }
            }
        });
        /* 退出系统 */
        JMenuItem outSystem = new AAJMenuItem();
        outSystem.setText("label.exit");
        outSystem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // close only calls dispose, so exiting from the menu runs the same cleanup as
                // closing the window.
                close();
            }
        });
        /*------------------------------------------END------------------------------------------*/
        /* 添加子菜单 */
        jm1.add(loginItem);
        jm1.add(logoutItem);
        jm1.add(outSystem);
        /*------------------------------------------TAB配置菜单项------------------------------------------*/
        /* 基本信息 */
        JMenuItem baseinfo = new AAJMenuItem();
        baseinfo.setText("label.baseinfo");
        if (Config.getString("customername").equals("Brightwell"))
        {
            baseinfo.setFont(f);
        }
        baseinfo.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Each Configure item just selects its tab by a fixed index; adding or reordering
                // tabs in initComponents or processComponents means these indices must change too.
                showBaseInfo();
            }
        });
        /* IP设置 */
        JMenuItem ipset = new AAJMenuItem();
        ipset.setText("label.ipsetting");
        if (Config.getString("customername").equals("Brightwell"))
        {
            ipset.setFont(f);
        }
        ipset.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                showIPSetting();
            }
        });
        /* 在线升级 */
        JMenuItem online = new AAJMenuItem();
        online.setText("label.onlineupgrade");
        if (Config.getString("customername").equals("Brightwell"))
        {
            online.setFont(f);
        }
        online.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                showOnlineUp();
            }
        });
        /* 系统管理 */
        JMenuItem password = new AAJMenuItem();
        password.setText("System manager");
        if (Config.getString("customername").equals("Brightwell"))
        {
            password.setFont(f);
        }
        password.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                showPassword();
            }
        });
        /* Trap地址设置 */
        JMenuItem trapAddress = new AAJMenuItem();
        trapAddress.setText("label.trapaddress");
        if (Config.getString("customername").equals("Brightwell"))
        {
            trapAddress.setFont(f);
        }
        trapAddress.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                showTrapAddress();
            }
        });
        /* 短信宝配置 */
        JMenuItem sms = new AAJMenuItem();
        sms.setText("label.sms");
        if (Config.getString("customername").equals("Brightwell"))
        {
            sms.setFont(f);
        }
        sms.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                showSmsPanel();
            }
        });
        /*------------------------------------------END------------------------------------------*/
        /* 添加子菜单 */
        jm2.add(baseinfo);
        jm2.add(ipset);
        jm2.add(online);
        jm2.add(password);
        jm2.add(trapAddress);
        jm2.add(sms);
        
        /*------------------------------------------语言配置菜单项------------------------------------------*/
        /* 中文 */
        JMenuItem chinese = new AAJMenuItem("label.chinese");
        
        chinese.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Each language item switches the bundle and then rebuilds the table header,
                // because the header titles are plain strings copied into tableTitle and do not
                // update on their own.
                I18NBundle.changeCN();
                refreshTableTitle();
            }
        });
        /* 繁体中文 */
        JMenuItem chineseTW = new AAJMenuItem("label.chineseTW");
        
        chineseTW.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                I18NBundle.changeTW();
                refreshTableTitle();
            }
        });

        /* English */
        JMenuItem english = new AAJMenuItem("label.english");

        english.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                I18NBundle.changeUS();
                refreshTableTitle();
            }
        });

        /* French */
        JMenuItem french = new AAJMenuItem("label.french");

        french.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                I18NBundle.changeFR();
                refreshTableTitle();
            }
        });

        /* German */
        JMenuItem german = new AAJMenuItem("label.german");

        german.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                I18NBundle.changeDE();
                refreshTableTitle();
            }
        });

        /* Italian */
        JMenuItem italian = new AAJMenuItem("label.italian");

        italian.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                I18NBundle.changeIT();
                refreshTableTitle();
            }
        });

        /* Polish */
        JMenuItem polish = new AAJMenuItem("label.polish");

        polish.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                I18NBundle.changePL();
                refreshTableTitle();
            }
        });

        /* portuguese */
        JMenuItem portuguese = new AAJMenuItem("label.portuguese");

        portuguese.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                I18NBundle.changePT();
                refreshTableTitle();
            }
        });

        /* Russian */
        JMenuItem russian = new AAJMenuItem("label.russian");

        russian.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                I18NBundle.changeRUS();
                refreshTableTitle();
            }
        });

        /* spanish */
        JMenuItem spanish = new AAJMenuItem("label.spanish");

        spanish.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                I18NBundle.changeSP();
                refreshTableTitle();
            }
        });

        /* Ukrainian */
        JMenuItem ukrainian = new AAJMenuItem("label.ukrainian");

        ukrainian.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                I18NBundle.changeUKR();
                refreshTableTitle();
            }
        });

        /* Turkish */
        JMenuItem turkish = new AAJMenuItem("label.turkish");

        turkish.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                I18NBundle.changeTUR();
                refreshTableTitle();
            }
       });

        // Languages are listed in a fixed order, with the two Chinese variants last, independent
        // of the order in which their items were created.
        jm3.add(english);
        jm3.add(french);
        jm3.add(german);
        jm3.add(italian);
        jm3.add(polish);
        jm3.add(portuguese);
        jm3.add(russian);
        jm3.add(spanish);
        jm3.add(ukrainian);
        jm3.add(turkish);
        jm3.add(chinese);
        jm3.add(chineseTW);
        
        /*------------------------------------------END------------------------------------------*/
        /*------------------------------------------帮助菜单项------------------------------------------*/
        /* 关于 */
        JMenuItem about = new AAJMenuItem("label.about");
        about.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent arg0)
            {
                showAbout();
            }
        });
        /*------------------------------------------END------------------------------------------*/
        jm4.add(about);
        
        /* 系统帮助 */
        JMenuItem systemHelp = new AAJMenuItem("label.systemhelp");
        systemHelp.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent arg0)
            {

                // The help file is always help/help.pdf under the working directory; the opener is
                // picked from the OS flags, and any OS not matched falls back to the Linux opener.
                if (Constants.IS_OS_WINDOWS)
                {
                    openWindowsFile(System.getProperty("user.dir") + File.separator + "help" + File.separator + "help.pdf");
                }
                else if (Constants.IS_OS_MAC || Constants.IS_OS_MAC_OSX)
                {
                    openMacFile(System.getProperty("user.dir") + File.separator + "help" + File.separator + "help.pdf");
                }
                else if (Constants.IS_OS_LINUX)
                {
                    openLinuxFile(System.getProperty("user.dir") + File.separator + "help" + File.separator + "help.pdf");
                }
                else if (Constants.IS_OS_SOLARIS)
                {
                    openSolarisFile(System.getProperty("user.dir") + File.separator + "help" + File.separator + "help.pdf");
                }
                else
                {
                    openLinuxFile(System.getProperty("user.dir") + File.separator + "help" + File.separator + "help.pdf");
                }
            }
        });
        jm4.add(systemHelp);

        return jmb;
    }

    /* 刷新表格标题 */
    public void refreshTableTitle()
    {
        /* 标题 */
        tableTitle.clear();
        
        tableTitle.add(bd.getString("label.ipaddress"));
        tableTitle.add(bd.getString("label.macaddress"));
        ipTableModel.setDataVector(tableData, tableTitle);
        
        jTable1.setModel(ipTableModel);
    }


    /*****
     * 
     * 设置table数据
     * 
     *****/
    public void setTableData(List<SNMPInfo> lists)
    {
        tableData.clear();
        
        ipStrList.clear();
        
        for (SNMPInfo info : lists)
        {
            Vector<String> item = new Vector<String>();
            
            item.add(info.getIpAddress());
            item.add(info.getMacAddress());

            tableData.add(item);
            
            ipStrList.add(info.getIpAddress());
        }
        
        refreshTableTitle();
    }


    /* 显示关于窗体 */
    public void showAbout()
    {
        MyDialog.showAboutDialog(this);
    }


    /* 基本信息 */
    public void showBaseInfo()
    {
        // Index 0 is the base info panel, the first tab added in initComponents.
        jTabbedPane1.setSelectedIndex(0);
    }


    /* IP地址设置 */
    public void showIPSetting()
    {
        jTabbedPane1.setSelectedIndex(1);
    }


    /* 在线升级 */
    public void showOnlineUp()
    {
        jTabbedPane1.setSelectedIndex(2);
    }


    /* 系统管理 */
    public void showPassword()
    {
        jTabbedPane1.setSelectedIndex(3);
    }


    /* TRAP设置 */
    public void showTrapAddress()
    {
        jTabbedPane1.setSelectedIndex(4);
    }


    /* 显示短信宝模块 */
    public void showSmsPanel()
    {
        // Index 5 is the SMS tab, which processComponents adds after the five tabs from
        // initComponents.
        jTabbedPane1.setSelectedIndex(5);
    }


    /* 关闭窗体函数 */
    public void close()
    {
        dispose();
    }


    /**
     * Runs for both the Exit menu item and the window close button, since the default close
     * operation is DISPOSE_ON_CLOSE. It first resets SNMP status for every listed device, then
     * sends CLOSE to the local UDP port, then stops the clock thread, and only then releases the
     * window.
     */
    @Override
    public void dispose()
    {
        _snmpModel.initSnmpStatus(ipStrList);
        sendUdp(MainUDPThread.CLOSE);
        if (clock != null)
        {
            clock.setGo(false);
        }
        super.dispose();
    }


    /* 发送udp消息 */
    public static void sendUdp(String cmd)
    {
        // Sends one command string to a local UDP endpoint on loopback, with the port taken from
        // MainUDPThread.LOCK_PORT. Any failure is caught and ignored, so callers such as dispose
        // carry on whether or not the message was sent.
        try
        {
            UdpClient udp = new UdpClient("127.0.0.1", 2000);
            udp.setPort(MainUDPThread.LOCK_PORT + "");
            udp.send(cmd);
            udp.disconnect();
        }
        catch (Exception e)
        {
        }
    }


    /* 打开windows文件 */
    private void openWindowsFile(String url)
    {
        try
        {
            File file = new File(url);
            // 目录不存在时创建
            if (!file.exists() && file.isDirectory())
            {
                file.mkdirs();
            }
            // On Windows the file goes to rundll32 with the url.dll FileProtocolHandler entry,
            // which opens it with the program registered for its type; on other systems the path
            // itself is executed.
            if (Constants.IS_OS_WINDOWS)
            {

                Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + file);

            }
            else
            {
                Runtime.getRuntime().exec(file.getAbsolutePath());
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }


    /* 打开linux文件 */
    private void openLinuxFile(String url)
    {
        try
        {
            // The file is first made readable with chmod 644 and then opened with a fixed PDF
            // viewer command. Both are started as separate processes, and exec errors are only
            // printed.
            Runtime.getRuntime().exec(new String[] { "chmod", "644", url });
            Runtime.getRuntime().exec(new String[] { "evince", url });

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }


    /* 打开solaris文件 */
    private void openSolarisFile(String url)
    {
        try
        {
            Runtime.getRuntime().exec(new String[] { "chmod", "644", url });
            // Same steps as the Linux opener, but with a different viewer command.
            Runtime.getRuntime().exec(new String[] { "gpdf", url });

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }


    /* 打开mac pdf文件 */
    private void openMacFile(String url)
    {
        try
        {
            // The macOS open command hands the file to the application associated with its type.
            Runtime.getRuntime().exec(new String[] { "chmod", "644", url });
            Runtime.getRuntime().exec(new String[] { "open", url });

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    
    /**
     * Returns the local host name, or an empty string if it cannot be resolved; getAllLocalHostIP
     * treats the empty string as having no addresses at all.
     */
    public String getLocalHostName() 
    {
        String hostName;
        
        try
        {
            InetAddress addr = InetAddress.getLocalHost();
            hostName = addr.getHostName();
        }
        catch (Exception ex)
        {
            hostName = "";
        }
        
        return hostName;
    }

    /**
     * Collects local IP addresses from two sources: every address the host name resolves to, and,
     * on non-Windows systems, the addresses of every network interface. It returns an empty array
     * when the host name is empty and null if any lookup throws. The same address can appear twice
     * when both sources report it.
     */
    public String[] getAllLocalHostIP()
    {
        try
        {
            List<String> lists = new ArrayList<String>();
            
            String hostName = getLocalHostName();
    
            if (hostName.length() > 0)
            {
                InetAddress[] addrs = InetAddress.getAllByName(hostName);
                
                if (addrs.length > 0)
                {
                    for (int i = 0; i < addrs.length; i++)
                    {
                        if (!"".equals(addrs[i].getHostAddress()) && addrs[i].getHostAddress().lastIndexOf(".") > 0)
                        {
                            lists.add(addrs[i].getHostAddress());
                        }
                    }
                }
                
                String ip = "";
                
                if (!isWindowsOS())
                {
                    Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                    
                    while (en.hasMoreElements())
                    {
                        NetworkInterface intf = en.nextElement();
                        
                        String name = intf.getName();
                        
                        // An interface is skipped only when its name contains both "docker" and
                        // "lo"; a name containing only one of them is still scanned.
                        if (name.contains("docker") && name.contains("lo"))
                        {
                            continue;
                        }
                        
                        Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                        
                        while (enumIpAddr.hasMoreElements())
                        {
                            InetAddress inetAddress = enumIpAddr.nextElement();
                            if (!inetAddress.isLoopbackAddress())
                            {
                                String ipaddress = inetAddress.getHostAddress();

                                if (ipaddress.contains("::") 
                                        || ipaddress.contains("0:0:") 
                                        || ipaddress.contains("fe80"))
                                {
                                    continue;
                                }
                                
                                ip = ipaddress;
                                
                                lists.add(ip);
                                
                                logger.info("-------------------linux ipaddress:" + ip);
                            }
                        }
                    }
                }
            }
            
            String[] ret = new String[lists.size()];
            
            for(int i = 0; i < lists.size(); i++)
            {
                ret[i] = lists.get(i);
            }
            
            return ret;
        }
        catch (Exception ex)
        {
            logger.error(ex);
            
            return null;
        }
    }


    /*****
     * 
     * 检查ip
     * 
     *****/
    public boolean checkIP(String value)
    {
        return value
                .matches(
                        "\\b((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\b");
    }


    /*****
     * 
     * 初始化页面组件
     * 
     *****/
    private void initComponents()
    {
        jPanel1 = new AAPanel();
        jScrollPane1 = new JScrollPane();
        jTable1 = new JTable();
        
        // Column reordering is turned off so the visible column order always matches the IP and
        // MAC order of the row vectors.
        jTable1.getTableHeader().setReorderingAllowed(false);
        
        allowrestart_ch = new AACheckbox();
        restart_bt = new AAButton();
        setTime_label = new AALabel();
        setTime_value = new JLabel();
        setTime_bt = new AAButton();
        jScrollPane2 = new JScrollPane();
        ipList = new JList();
        
        bt_scanSnmp = new AAButton();
        addIP_bt = new AAButton();
        delIP_bt = new AAButton();
        jSeparator2 = new JSeparator();
        jPanel2 = new AAPanel();
        jPanel7 = new AAPanel();
        jScrollPane3 = new JScrollPane();
        showMsg = new JTextPane();
        showMsg.setEditable(false);
        jTabbedPane1 = new AAJTabbedPane();
        statusLabelC = new AALabel();
        statusLabelV = new AALabel();
        changeMac = new AACheckbox();
        // The MAC edit checkbox and its apply button start disabled; the table click handler and
        // clearValue control them afterwards.
        changeMac.setEnabled(false);
        submitmac_bt = new AAButton();
        submitmac_bt.setEnabled(false);
        
        ipListModel = new DefaultListModel();
        
        // Anonymous model that makes every cell read-only, so clicks only select rows and never
        // start editing.
        ipTableModel = new DefaultTableModel(tableData, tableTitle)
        {
            private static final long serialVersionUID = -1703165373402278997L;


            public boolean isCellEditable(int arg0, int arg1)
            {
                return false;// 都不允许编辑
            }
        };
        
        // DISPOSE_ON_CLOSE routes the close button through the overridden dispose, so its cleanup
        // also runs when the window is closed directly.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        jPanel1.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));

        jTable1.setModel(ipTableModel);

        jScrollPane1.setViewportView(jTable1);

        jPanel2.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));

        jScrollPane2.setViewportView(ipList);

        allowrestart_ch.setText("label.allowreset");

        statusLabelC.setText("SNMP status:");

        statusLabelV.setText("---");

        restart_bt.setText("label.reset");
        restart_bt.setEnabled(false);

        setTime_label.setText("Use system time:");

        setTime_value.setText("---");
        
        // The clock starts as soon as the components are built, not when a device is selected; the
        // value it shows is what the set-time button sends.
        clock = new Clock(new Date(), setTime_value);
        clock.setGo(true);
        clock.start();

        picture = new javax.swing.JLabel();

        // A logo image is loaded from a relative path only for one configured customer name; for
        // all others the label stays empty.
        if (Config.getString("customername").equals("NetGuard Pro"))
        {
            ImageIcon icon = new ImageIcon("console\\images\\NetGuard-Logo.png");
            picture.setIcon(icon);
        }

        setTime_bt.setText("label.apply");
        setTime_bt.setEnabled(false);

        bt_scanSnmp.setText("label.scan");

        addIP_bt.setText("label.add");

        delIP_bt.setText("label.del");

        jPanel7.setBorder(new AATitleBorder("label.outputwindow"));

        jScrollPane3.setViewportView(showMsg);

        changeMac.setText("label.change");

        submitmac_bt.setText("label.apply");
        submitmac_bt.setEnabled(false);

        // Five tabs are added here in a fixed order, and the SMS tab is appended later in
        // processComponents; the show methods depend on the resulting indices 0 to 5.
        jTabbedPane1.myAddTab("label.baseinfo", baseInfo);
        jTabbedPane1.myAddTab("label.ipsetting", ipSetting);
        jTabbedPane1.myAddTab("label.onlineupgrade", onlineUpgrade);
        jTabbedPane1.myAddTab("System manager", systemManager);
        jTabbedPane1.myAddTab("label.trapaddress", trapAddress);
        
        /* 定制客户配色 */
        if (Config.getString("customername").equals("Brightwell"))
        {
            jTabbedPane1.setForeground(new java.awt.Color(140, 140, 140));

            statusLabelC.setForeground(new java.awt.Color(140, 140, 140));
            allowrestart_ch.setForeground(new java.awt.Color(140, 140, 140));
            setTime_label.setForeground(new java.awt.Color(140, 140, 140));
            statusLabelV.setForeground(new java.awt.Color(140, 140, 140));
            setTime_value.setForeground(new java.awt.Color(140, 140, 140));

            jTable1.setForeground(new java.awt.Color(140, 140, 140));
            jTable1.setSelectionForeground(new java.awt.Color(140, 140, 140));

            ipList.setSelectionForeground(new java.awt.Color(236, 245, 253));
            ipList.setBackground(new java.awt.Color(236, 245, 253));
            jScrollPane2.setBackground(new java.awt.Color(236, 245, 253));

            showMsg.setForeground(new java.awt.Color(140, 140, 140));
            showMsg.setBackground(new java.awt.Color(236, 245, 253));

            jScrollPane3.setBackground(new java.awt.Color(236, 245, 253));

            jPanel1.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(140, 140, 140)));

            jPanel2.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(140, 140, 140)));
            // 修改表格表头颜色
            JTableHeader jt = jTable1.getTableHeader();
            jt.setForeground(new java.awt.Color(0, 118, 204));
            java.awt.Font f1 = new java.awt.Font("Roboto", Font.BOLD, 13);
            jt.setFont(f1);
            jTable1.setTableHeader(jt);
        }

        // The menu bar is set last, after _snmpModel-independent components exist; its listeners
        // read _snmpModel only when they are clicked, so the model is present by then.
        setJMenuBar(getMyMenuBar());
    }
 
    /*****
     * 
     *  组件操作事件
     * 
     ****/
    private void processComponents()
    {
        String[] ips = _snmpModel.getIPList();

        ipListModel.clear();
        
        for (int item = 0 ; item < ips.length ; item++)
        {
            ipListModel.addElement(ips[item]);
        }
        
        ipList.setModel(ipListModel);

        // The SMS panel is built here rather than in the constructor because it takes _snmpModel,
        // which does not exist until after initComponents.
        smsPanel = new SMSPanel(_snmpModel);
        jTabbedPane1.myAddTab("label.sms", smsPanel);
        
        addIP_bt.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent arg0)
            {
                // Cleared before the dialog so a value left over from an earlier add is not used
                // again if nothing new is entered.
                _ipString = "";
                
                MyDialog.showInputDialog();

                String str = _ipString;

                // Blank or null input does nothing. A single IP or an address segment is added
                // only after confirmation, and anything else shows an error message.
                if (str == null || "".equals(str.trim()))
                {
                }
                else if(VolStr.isIPSect(str) || VolStr.isIP(str))
                {
                    int res = MyDialog.showConfirmDialog("label.message7");
                    
                    if (res == 0)
                    {
                        try
                        {
                            _snmpModel.addIP(str);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }

                    // The list is rebuilt from the model even when the user declines the
                    // confirmation, so it always mirrors the model's stored list.
                    String[] ips = _snmpModel.getIPList();
                    
                    ipListModel.clear();
                    
                    for (int item = 0 ; item < ips.length ; item++)
                    {
                        ipListModel.addElement(ips[item]);
                    }
                    
                    ipList.setModel(ipListModel);
                }
                else
                {
                    MyDialog.showMessageDialog("label.message8", "");
                }
            }
        });
        
        delIP_bt.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent arg0)
            {
                if (ipList.getSelectedValue() == null)
                {
                }
                else
                {
                    int res = MyDialog.showConfirmDialog("label.message7");
                    if (res == 0)
                    {
                        String str = ipList.getSelectedValue().toString().trim();

                        // Entries containing "*" lose their last two characters before deletion,
                        // so an entry shown ending in ".*" is deleted by the prefix without that
                        // suffix.
                        if (str.indexOf("*") >= 0)
                        {
                            str = str.substring(0, str.length() - 2);
                        }

                        try
                        {
                            _snmpModel.delIP(str);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                        String[] ips = _snmpModel.getIPList();
                        
                        ipListModel.clear();
                        
                        for (int item = 0 ; item < ips.length ; item++)
                        {
                            ipListModel.addElement(ips[item]);
                        }
                        
                        ipList.setModel(ipListModel);
                        
                        // Delete is disabled again after a deletion, until another list click
                        // re-enables it.
                        delIP_bt.setEnabled(false);
                    }
                }
            }
        });
        
        ipList.addMouseListener(new MouseAdapter()
        {

            public void mouseClicked(MouseEvent evt)
            {
                // Delete is enabled only while the list itself is enabled, so clicks during a
                // scan, when setEnabledAll(false) has disabled the list, have no effect.
                if (ipList.isEnabled())
                {
                    delIP_bt.setEnabled(true);
                }

            }

        });

        bt_scanSnmp.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {

                // A scan always uses the full current address list, with partial addresses
                // expanded by getAllIPList.
                autoRun(getAllIPList());
            }
        });
        
        allowrestart_ch.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent arg0)
            {
                // The restart button follows the checkbox, so a reset needs two deliberate
                // actions: ticking the checkbox, then pressing the button.
                if (allowrestart_ch.isSelected())
                {
                    restart_bt.setEnabled(true);
                }
                else
                {
                    restart_bt.setEnabled(false);
                }
            }
        });
        
        restart_bt.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent arg0)
            {
                // The reset goes to the currently selected device, _snmpModel.getLocalIP, which
                // the table click handler sets.
                int result = MyDialog.showConfirmDialog("label.confirmreset@ " + _snmpModel.getLocalIP());
                
                if (result == 0)
                {
                    try
                    {
                        // After a successful reset the panels are cleared and the device row
                        // removed. If ipStrList is then empty, everything is disabled. A
                        // SearchAfterReset thread is then started to look for devices again.
                        if (_snmpModel.reset(_snmpModel.getLocalIP()))
                        {
                            clearValue();
                            
                            /* 重启后移除表格行 */
                            _snmpModel.removeTableip(_snmpModel.getLocalIP());
                            
                            if (ipStrList.size() < 1)
                            {
                                setEnabledAll(false);
                            }

                            SearchAfterReset searchafterreset = new SearchAfterReset(_snmpModel);
                            searchafterreset.start();
                        }
                        
                        // Whatever the outcome, the restart button and checkbox return to their
                        // starting state, so the next reset again needs the checkbox ticked.
                        restart_bt.setEnabled(false);
                        allowrestart_ch.setSelected(false);
                        allowrestart_ch.setEnabled(true);
                    }
                    catch (IOException e)
                    {
                        ShowMsgPane.showMsg(showMsg, "label.message11", true);
                    }
                }
            }
        });
        
        setTime_bt.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent arg0)
            {
                int result = MyDialog.showConfirmDialog("Are you sure use the system time?");
                
                if (result == 0)
                {
                    try
                    {
                        // The time text sent is whatever the clock-driven label shows at that
                        // moment.
                        String time = setTime_value.getText().trim();
                        if (_snmpModel.setUseSystemTime(_snmpModel.getLocalIP(), time))
                        {
                            ShowMsgPane.showMsg(showMsg, "label.OperationSuccess", true);
                        }
                    }
                    catch (IOException e)
                    {
                        ShowMsgPane.showMsg(showMsg, "label.message11", true);
                    }
                }
            }
        });
        
        changeMac.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent arg0)
            {
                // The MAC text field on the IP settings panel and the MAC apply button are turned
                // on and off together with this checkbox.
                if (changeMac.isSelected())
                {
                    ipSetting.macaddress_tf.setEnabled(true);

                    submitmac_bt.setEnabled(true);
                }
                else
                {
                    ipSetting.macaddress_tf.setEnabled(false);

                    submitmac_bt.setEnabled(false);
                }
            }
        });
        
        submitmac_bt.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent arg0)
            {
                int result = MyDialog.showConfirmDialog("label.message7@ " + _snmpModel.getLocalIP());
                
                if (result == 0)
                {
                    try
                    {
                        // The MAC is changed first. Only if that succeeds is the base info display
                        // updated and the device reset, and only if the reset succeeds are the
                        // panels cleared, the row removed and a new SearchIP started.
                        String newMacAddress = ipSetting.macaddress_tf.getText().trim();

                        if (_snmpModel.changeMac(newMacAddress, _snmpModel.getLocalIP()))
                        {
                            baseInfo.base_Mac.setText(ipSetting.macaddress_tf.getText().trim());
                            ShowMsgPane.showMsg(showMsg, "label.success", true);

                            if (_snmpModel.reset(_snmpModel.getLocalIP()))
                            {
                                clearValue();
                                /* 重启后移除表格行 */
                                _snmpModel.removeTableip(_snmpModel.getLocalIP());
                                
                                setEnabledAll(false);
                                // This search is created with its flag set to true and is seeded
                                // with the model's current tableList before it starts, unlike the
                                // plain scan in autoRun, which passes false and no seed.
                                SearchIP search = new SearchIP(getAllIPList(),  _snmpModel, true);
                                search.getSnmpList().addAll(_snmpModel.tableList);
                                search.start();
                            }
                        }
                    }
                    catch (IOException e)
                    {
                        ShowMsgPane.showMsg(showMsg, "label.message11", true);
                    }
                }
                
                // The MAC controls are locked again on every path, including a declined
                // confirmation or a failed change.
                ipSetting.macaddress_tf.setEnabled(false);
                changeMac.setSelected(false);
                submitmac_bt.setEnabled(false);
                
            }
        });

        jTable1.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent evt)
            {
                if (IS_UPGRADING)
                {
                    return;
                }
                
                // rowAtPoint returns -1 for a click below the last row, and the upper bound check
                // guards against a table and ipStrList that differ in size, so no index reaches
                // ipStrList.get outside its range.
                int index = jTable1.rowAtPoint(evt.getPoint());
                /* 点击在无数据的区域 */
                if (index < 0 || index >= ipStrList.size())
                {
                    return;
                }
                String itemString = ipStrList.get(index);
                // The clicked IP becomes the model's current device before anything else, so every
                // later model call in this handler and in the other buttons targets it.
                _snmpModel.setLocalIP(itemString);
                

                if (evt.getClickCount() == 2)
                {
                    ShowMsgPane.showMsg(showMsg, "Open web server page.", true);
                    openURL("http://" + itemString + "/");
                }
                else if (evt.getClickCount() == 1)
                {
                    try
                    {
                        IpInfo info = null;
                        SNMPInfo info2 = _snmpModel.init(itemString);

                        ismulticast = info2.getMulticast();
                        System.out.println("=====组播状态=====:" + info2.getMulticast());
                        // Multicast "0" path: the table is disabled while the device is queried. A
                        // status of "1" from SearchAction chooses initOne, and any other status
                        // chooses initTwo. The result fills the IP, trap and base info fields and
                        // is kept as oldIpInfo for later change checks.
                        if ("0".equals(info2.getMulticast()))
                        {
                            jTable1.setEnabled(false);
                            SearchAction action = new SearchAction(itemString);
                            String re = action.getStatus(itemString);
                            if ("1".equals(re))
                            {
                                info = _snmpModel.initOne();
                            }
                            else
                            {
                                info = _snmpModel.initTwo();
                            }
                            ipSetting.macaddress_tf.setText(info.getMacAddress());
                            ipSetting.radioButton_dhcp.setSelected(info.isDhcp());
                            ipSetting.radioButton_staticIP.setSelected(!info.isDhcp());

                            ipSetting.ip.setText(info.getIpAddress());
                            ipSetting.mask.setText(info.getMask());
                            ipSetting.gateway.setText(info.getGateway());
                            trapAddress.trap_jTextField1.setText(info.getTrapip1());
                            trapAddress.trap_jTextField2.setText(info.getTrapip2());
                            baseInfo.getBaseInfo(info);
                            oldIpInfo = info;

                            systemManager.setVersionInfo();

                            setStatus();
                            ipSetting.setDNSValue();

                            setEnabledAll(true);
                            allowrestart_ch.setEnabled(true);
                            setTime_bt.setEnabled(true);
                            // IP, mask and gateway fields are editable only for a static address;
                            // with DHCP selected they are disabled, since they would not be
                            // applied.
                            if (ipSetting.radioButton_dhcp.isSelected())
                            {
                                ipSetting.ip.setEnabled(false);
                                ipSetting.mask.setEnabled(false);
                                ipSetting.gateway.setEnabled(false);
                            }
                            else
                            {
                                ipSetting.ip.setEnabled(true);
                                ipSetting.mask.setEnabled(true);
                                ipSetting.gateway.setEnabled(true);
                            }
                            jTable1.setEnabled(true);
                        }
                        else if ("1".equals(info2.getMulticast()))
                        {
                            System.out.println("========组播===dhcp======" + info2.getDhcpStatus());
                            setEnabledAll(false);
                            ipSetting.macaddress_tf.setText(info2.getMacAddress());
                            // A DHCP status of "0" selects static IP and "1" selects DHCP; any
                            // other value leaves both radio buttons as they were.
                            if ("0".equals(info2.getDhcpStatus()))
                            {
                                ipSetting.radioButton_dhcp.setSelected(false);
                                ipSetting.radioButton_staticIP.setSelected(true);
                            }
                            else if ("1".equals(info2.getDhcpStatus()))
                            {
                                ipSetting.radioButton_dhcp.setSelected(true);
                                ipSetting.radioButton_staticIP.setSelected(false);
                            }

                            ipSetting.ip.setText(itemString);
                            ipSetting.mask.setText(info2.getNetmask());
                            ipSetting.gateway.setText(info2.getGateway());
                            trapAddress.trap_jTextField1.setText("");
                            baseInfo.getBaseInfo(itemString, info2);
                            oldIpInfo2 = info2;
                            
                            setStatus();
                            if (ipSetting.radioButton_dhcp.isSelected())
                            {
                                ipSetting.ip.setEnabled(false);
                                ipSetting.mask.setEnabled(false);
                                ipSetting.gateway.setEnabled(false);
                            }
                            else
                            {
                                ipSetting.ip.setEnabled(true);
                                ipSetting.mask.setEnabled(true);
                                ipSetting.gateway.setEnabled(true);
                            }
                            jTable1.setEnabled(true);
                            ipSetting.bt_ipSubmit.setEnabled(true);
                            bt_scanSnmp.setEnabled(true);
                            ipList.setEnabled(true);
                            addIP_bt.setEnabled(true);
                            ipSetting.radioButton_dhcp.setEnabled(true);
                            ipSetting.radioButton_staticIP.setEnabled(true);
                        }
                    }
                    catch (Exception e)
                    {
                        ShowMsgPane.showMsg(showMsg, "label.message11", true);
                    }
                }
            }
        });

        showLayout();
    }

    /**
     * Builds the GroupLayouts for the left panel, the right panel, the output panel and the
     * content pane, then packs the frame. The left panel holds the device table (433 by 234
     * preferred), two status rows, a separator, the 175 wide address list beside its three stacked
     * buttons, and the logo. The right panel holds the 310 high tab pane above the output window.
     * pack runs last so the frame takes its size from these preferred sizes.
     */
    private void showLayout()
    {
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGap(80, 80, 80)
                        .addComponent(statusLabelC)
                        .addGap(15, 15, 15)
                        .addComponent(statusLabelV)
                        .addGap(35, 35, 35)
                        .addComponent(allowrestart_ch)
                        .addGap(15, 15, 15)
                        .addComponent(restart_bt))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGap(80, 80, 80)
                        .addComponent(setTime_label)
                        .addGap(5, 5, 5)
                        .addComponent(setTime_value)
                        .addGap(15, 15, 15)
                        .addComponent(setTime_bt))
                    .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jSeparator2, GroupLayout.DEFAULT_SIZE, 433, Short.MAX_VALUE))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 433, GroupLayout.PREFERRED_SIZE))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGap(64, 64, 64)
                        .addComponent(jScrollPane2, GroupLayout.PREFERRED_SIZE, 175, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(bt_scanSnmp, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(addIP_bt, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(delIP_bt, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                    .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(picture, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                .addContainerGap()));
        jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 234, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(restart_bt)
                    .addComponent(allowrestart_ch)
                    .addComponent(statusLabelV)
                    .addComponent(statusLabelC))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(setTime_bt)
                    .addComponent(setTime_label)
                    .addComponent(setTime_value))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jSeparator2, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGap(4, 4, 4)
                        .addComponent(bt_scanSnmp)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(addIP_bt)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(delIP_bt))
                    .addComponent(jScrollPane2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGroup(jPanel1Layout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(picture, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(20, Short.MAX_VALUE)));

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jTabbedPane1, GroupLayout.DEFAULT_SIZE, 462, Short.MAX_VALUE)
                .addContainerGap())
            .addComponent(jPanel7, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jTabbedPane1, GroupLayout.PREFERRED_SIZE, 310, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel7, GroupLayout.DEFAULT_SIZE, 240, Short.MAX_VALUE)));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap()));
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(jPanel2, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanel1, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addGap(18, 18, 18)));

        GroupLayout jPanel7Layout = new GroupLayout(jPanel7);
        jPanel7.setLayout(jPanel7Layout);
        jPanel7Layout.setHorizontalGroup(
            jPanel7Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane3, GroupLayout.DEFAULT_SIZE, 470, Short.MAX_VALUE));
        jPanel7Layout.setVerticalGroup(
            jPanel7Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel7Layout.createSequentialGroup()
                .addComponent(jScrollPane3, GroupLayout.DEFAULT_SIZE, 131, Short.MAX_VALUE)
                .addContainerGap()));

        pack();
    }

    /**
     * Entry point: builds a frame directly with the constructor, without getInstanse, and starts
     * it with runSNMPService.
     */
    public static void main(String args[])
    {
        SNMPMainJFrame frame = new SNMPMainJFrame();
        frame.runSNMPService();
    }
    
    /**
     * Shows the centred window, starts an initial scan of the full address list, and then starts
     * the UDP thread, handing it this frame. If any step throws, it sends ACTIVE to the local UDP
     * port and exits the VM with status 0.
     */
    public void runSNMPService()
    {
        try
        {
            MainUDPThread mainthread = new MainUDPThread();

            this.setTitle("SNMP Web Manager");

            Toolkit tl = Toolkit.getDefaultToolkit();

            this.setIconImage(tl.getImage(SNMPMyConstants.SNMP_IMAGE_PATH));

            // Passing null to setLocationRelativeTo centres the window on the screen; it is called
            // after pack in the constructor so the final size is known.
            this.setLocationRelativeTo(null);
            this.setVisible(true);

            autoRun(getAllIPList());

            mainthread.setMainFrame(this);
            Thread thread = new Thread(mainthread);
            thread.start();
        }
        catch (Exception e)
        {
            sendUdp(MainUDPThread.ACTIVE);
            System.exit(0);
        }
    }

    /* 清空表格列表 */
    public void clearTable()
    {
        List<SNMPInfo> list = new ArrayList<SNMPInfo>();

        /* 添加表格 */
        setTableData(list);
    }


    /*****
     * 
     * 获取ip列表
     * 
     *****/
    public List<String> getAllIPList()
    {
        List<String> list = new ArrayList<String>();

        for (int i = 0; i < ipListModel.toArray().length; i++)
        {
            String ip = ipListModel.toArray()[i].toString();

            if (ip.split("\\.").length <= 3)
            {
                for (int item = 1; item < 255; item++)
                {
                    list.add(ip + "." + item);
                }
            }
            else
            {
                list.add(ip);
            }
        }

        return list;
    }


    /*
     * 自动扫描SNMP设备
     */
    public void autoRun(List<String> ipList)
    {
        clearTable();
        clearValue();
        setEnabledAll(false);
        SearchIP search = new SearchIP(ipList, _snmpModel, false);
        search.start();
    }


    /* 设置状态信息 */
    public void setStatus()
    {
        SearchAction action = new SearchAction(_snmpModel.getLocalIP());
        action.setShowMsg(showMsg);

        try
        {
            String re = action.getStatus(_snmpModel.getLocalIP());

            if (re != null && !"".equals(re))
            {
                statusLabelV.setText(re);
            }
            else
            {
                statusLabelV.setText("---");
            }
        }
        catch (IOException e)
        {
            statusLabelV.setText("---");
        }
    }


    /*****
     * 
     * 设置启用与不启用
     * 
     * @param enable
     * 
     *****/
    public void setEnabledAll(boolean enable)
    {
        baseInfo.setEnabledAll(enable);
        ipSetting.setEnabledAll(enable);
        onlineUpgrade.setEnabledAll(enable);
        systemManager.setEnabledAll(enable);
        trapAddress.setEnabledAll(enable);
        
        addIP_bt.setEnabled(enable);
        ipList.setEnabled(enable);
        jTable1.setEnabled(enable);
        bt_scanSnmp.setEnabled(enable);
    }


    /**
     * Turns back on only the add button, address list, table and scan button, leaving the panel
     * controls disabled until a device row is clicked.
     */
    public void afterScanSetEnable()
    {
        addIP_bt.setEnabled(true);
        ipList.setEnabled(true);
        jTable1.setEnabled(true);
        bt_scanSnmp.setEnabled(true);
    }


    /*****
     * 
     * 清空数值
     * 
     *****/
    public void clearValue()
    {
        baseInfo.clearValue();
        ipSetting.clearValue();
        onlineUpgrade.clearValue();
        systemManager.clearValue();
        trapAddress.clearValue();

        statusLabelV.setText("---");
        allowrestart_ch.setSelected(false);
        changeMac.setSelected(false);
        changeMac.setEnabled(false);
        allowrestart_ch.setEnabled(false);
        setTime_bt.setEnabled(false);
        delIP_bt.setEnabled(false);
        restart_bt.setEnabled(false);
        submitmac_bt.setEnabled(false);
    }

    /**
     * Reports whether edited network settings differ from those loaded at the last row click, with
     * the baseline chosen by ismulticast. Mode "0" compares DHCP flag, IP, mask and gateway
     * against oldIpInfo. Mode "1" compares the DHCP status of ipinfo2 and the IP, mask and gateway
     * of ipinfo against oldIpInfo2. Text comparisons ignore case, the first difference returns
     * true, and any other mode returns false. The baseline for the matching mode must already be
     * stored by the click handler.
     */
    public boolean ipInfohavechange(IpInfo ipinfo, SNMPInfo ipinfo2)
    {
        if ("0".equals(this.ismulticast))
        {
            if (oldIpInfo.isDhcp() != ipinfo.isDhcp())
            {
                return true;
            }
            if (!oldIpInfo.getIpAddress().equalsIgnoreCase(ipinfo.getIpAddress()))
            {
                return true;
            }
            if (!oldIpInfo.getMask().equalsIgnoreCase(ipinfo.getMask()))
            {
                return true;
            }
            if (!oldIpInfo.getGateway().equalsIgnoreCase(ipinfo.getGateway()))
            {
                return true;
            }
        }
        else if ("1".equals(this.ismulticast))
        {
            if (!oldIpInfo2.getDhcpStatus().equalsIgnoreCase(ipinfo2.getDhcpStatus()))
            {
                return true;
            }
            if (!oldIpInfo2.getIpAddress().equalsIgnoreCase(ipinfo.getIpAddress()))
            {
                return true;
            }
            if (!oldIpInfo2.getNetmask().equalsIgnoreCase(ipinfo.getMask()))
            {
                return true;
            }
            if (!oldIpInfo2.getGateway().equalsIgnoreCase(ipinfo.getGateway()))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens a URL in a browser, chosen by OS name. On macOS it calls the platform
     * FileManager.openURL through reflection. On Windows it runs a helper program. Elsewhere it
     * uses the first browser from a fixed list that the which command finds, with exit code 0. If
     * none is found nothing happens, and every failure is only printed.
     */
    public static void openURL (String url)
    {
        String osName = System.getProperty("os.name");
        
        try
        {
            if (osName.startsWith("Mac OS"))
            {
                Class<?> fileMgr = Class.forName("com.apple.eio.FileManager");
                Method openURL = fileMgr.getDeclaredMethod("openURL", String.class);
                openURL.invoke(null, url);
            }
            else if (osName.startsWith("Windows"))
            {
                openWindowURL(url);
            }
            else
            { 
                // assume Unix or Linux
                String[] browsers = 
                { 
                    "firefox", 
                    "opera", 
                    "konqueror", 
                    "epiphany",
                    "mozilla", 
                    "netscape"
                };

                String browser = null;
                
                for (int count = 0 ; count < browsers.length && browser == null ; count++)
                {
                    if (Runtime.getRuntime().exec(new String[]{"which", browsers[count]}).waitFor() == 0)
                    {
                        browser = browsers[count];
                    }
                }
                
                if (browser != null)
                {
                    Runtime.getRuntime().exec(new String[]{browser, url});
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    private static void openWindowURL(String url)
    {
        // The helper path under the working directory, the openurl argument and the trimmed URL
        // are joined into one command string, which exec splits on whitespace into program and
        // arguments.
        String filePath = System.getProperty("user.dir") + File.separator + "jdk" + File.separator + "bin" + File.separator + "ShutDownExe.exe openurl " + url.trim();
        
        try
        {
            Runtime.getRuntime().exec(filePath);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns true when the os.name property contains "windows" in any letter case.
     */
    public static boolean isWindowsOS()
    {
        boolean isWindowsOS = false;
        
        String osName = System.getProperty("os.name");
        
        if(osName.toLowerCase().indexOf("windows")>-1)
        {
            isWindowsOS = true;
        }
        
        return isWindowsOS;
    }

    /**
     * Does nothing; language changes from the menu refresh the table header directly through
     * refreshTableTitle.
     */
    @Override
    public void changeLang()
    {
        
    }
    
}
