/*
 * Shows one data-preparation document (a DataprepareMas entity) in an internal frame, with its
 * schedule date, hour and minute, type, mode, where and order-by clauses, purge flag and audit
 * fields, for new entry, viewing or editing. Construction runs preInit, then initComponents, then
 * postInit; setParameters may only be called after that, because it hands the chosen record keys
 * to the header module that postInit creates. The widgets never touch the database: they are bound
 * to the shared componentBindingSource entity, while OnlineDocumentHeaderModule owns loading,
 * state changes and closing. The same module shares componentEditable, bindingGroup and
 * applicationHomeVariable with the frame. rollStateMachine writes the loaded record's location
 * back into that home variable, and the new-entity defaults then read it.
 */
package com.solrolin.app.ddlyn.ui;

import com.bririren.pst.entity.DataprepareMas;
import com.bririren.pst.entity.EpMsg;
import com.solrolin.epbaqb.ui.AdvancedQueryBuilderDialog;
import com.solrolin.epbbns.bean.ApplicationHomeVariable;
import com.solrolin.epbbns.util.EpbBeansUtility;
import com.solrolin.epbett.util.EpbCommonQueryUtility;
import com.solrolin.epbfrw.EpbApplication;
import com.solrolin.epbfrw.EpbSharedObjects;
import com.solrolin.epbglb.EpbGlobalSetting;
import com.solrolin.epbmsg.EpbExceptionMessenger;
import com.solrolin.epbmsg.EpbSimpleMessenger;
import com.solrolin.epbtls.EpbApplicationUtility;
import com.solrolin.epbtls.EpbFunctionProvider;
import com.solrolin.epbtls.module.FunctionModule;
import com.solrolin.epbtls.module.GeneralFunctionModule;
import com.solrolin.epbtls.module.OnlineCascadingModule;
import com.solrolin.epbtls.module.OnlineDocumentHeaderModule;

import java.awt.Container;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * The frame is also the EpbApplication, so the host opens it, passes parameters in through
 * setParameters and places it using getApplicationView.
 */
public class DDLYN extends javax.swing.JInternalFrame implements EpbApplication {
    /*
     * Parameter keys passed from outside.
     */

    public static final String PARAMETER_REC_KEY = "REC_KEY";
    /**
     * Value is expected to be a List of BigDecimal record keys. postSetParameters copies it and
     * gives the copy to the header module for record navigation, so the caller's list is never
     * changed.
     */
    public static final String PARAMETER_REC_KEY_LIST = "REC_KEY_LIST";
    /**
     * Value is read as a Boolean. A missing or null value counts as false, which opens an existing
     * record in view mode instead of edit mode.
     */
    public static final String PARAMETER_EDITABLE = "EDITABLE";
    /*
     * Message definition
     */
    public static final String MSG_ID_1 = "No data found";
    public static final String MSG_ID_2 = "You can not edit this document because it is referenced by another source document";
    public static final String MSG_ID_3 = "Error talking to web service";
    public static final String MSG_ID_4 = "Error talking to web service in channel-2";
    /**
     * postSetParameters looks up the message by the key "MSG_ID_6"; this text is the fallback used
     * when the lookup gives nothing.
     */
    public static final String MSG_ID_6 = "Synch failed";

    @Override
    public Container getApplicationView() {
        // The frame is its own view, so the host adds this same JInternalFrame to its desktop.
        return this;
    }
    /*
     * Parameter holder
     */
    private final Map<String, Object> parameterMap = new HashMap<String, Object>();

    /**
     * Add previous assigned application home variable(s) to be overwrite this
     * object's application home variable(s).
     * 
     * @param applicationHomeVariable 
     */
    public void overWriteApplicationHomeVariable(ApplicationHomeVariable applicationHomeVariable) {
        // The target is the final field, so the values are written into the existing object
        // instead of a new one. That object was already given to the header module, the status
        // converter and the title code during construction.
        EpbApplicationUtility.copyApplicationHomeVariable(applicationHomeVariable, this.applicationHomeVariable);
    }
    /**
     * Set up as an empty object by the field initializer, which runs before the constructor body,
     * so preInit can fill it in place and initComponents can pass the same reference to
     * converters.
     */
    private final ApplicationHomeVariable applicationHomeVariable = new ApplicationHomeVariable();
    /**
     * Holds the "DOCDATE" system setting once customizeUI has read it. It starts as "N" and is
     * forced back to "N" when the setting is null, so rollStateMachine can call equals on it
     * without a null check.
     */
    private String docdateSysSetting = "N";

    @Override
    public void setParameters(Map<String, Object> parameterMap) {
        // Merges the caller's entries into the map seeded by preInit instead of replacing it, so
        // keys the caller leaves out keep their previous value.
        for (String key : parameterMap.keySet()) {
            // Only the three keys seeded in preInit are accepted. For example, {REC_KEY: 1001,
            // OTHER: x} stores REC_KEY and drops OTHER without any message.
            if (this.parameterMap.containsKey(key)) {
                this.parameterMap.put(key, parameterMap.get(key));
            }
        }
        // Every call runs the new/view/edit choice again, so calling setParameters a second time
        // makes the header module reload with the merged values.
        postSetParameters();
    }

    /**
     * Runs before initComponents so that the home variable already holds org, location, charset,
     * user and app code when the bindings and converters are created with a reference to it.
     */
    private void preInit(ApplicationHomeVariable applicationHomeVariable) {
        // Without a caller-supplied home variable, the context comes from the session-wide shared
        // objects, tagged with this frame's own app code.
        if (applicationHomeVariable == null) {
            EpbApplicationUtility.initializeApplicationHomeVariable(this.applicationHomeVariable, EpbSharedObjects.getOrgId(), EpbSharedObjects.getLocId(), EpbSharedObjects.getCharset(), EpbSharedObjects.getUserId(), getAppCode());
        } else {
            // Copies the caller's values into this frame's own object, so later changes, such as
            // the location update in rollStateMachine, do not reach the caller's instance.
            EpbBeansUtility.copyContent(applicationHomeVariable, this.applicationHomeVariable);
            // The copied home app code is replaced with "DDLYN", so the title, messages and new
            // entities carry this frame's code and not the caller's.
            this.applicationHomeVariable.setHomeAppCode(getAppCode());
        }

        // These three null entries make up the whitelist that setParameters checks with
        // containsKey; a key added anywhere else would not be accepted from callers.
        parameterMap.put(PARAMETER_REC_KEY, null);
        parameterMap.put(PARAMETER_REC_KEY_LIST, null);
        parameterMap.put(PARAMETER_EDITABLE, null);
    }

    private void postInit() {
        // Every step below depends on widgets from initComponents, so postInit must run after it.
        // Any failure is logged and shown, and the steps after it are skipped.
        try {
        //
        //    Set charset of system constant combo boxes.
        //
        schModeComboBox.setCharset(applicationHomeVariable.getHomeCharset());
        schTypeComboBox.setCharset(applicationHomeVariable.getHomeCharset());

        // These are the widgets a user may change. componentEditable is also handed to the header
        // module and bound to the toolbar, while the display-only fields (document id, status,
        // user, job number, next, action and finish dates) are set non-editable directly in
        // initComponents.
        componentEditable.addComponent(descriptionTextField);
        componentEditable.addComponent(docDateDatePicker);
        componentEditable.addComponent(purgeFlgCheckBox);
        componentEditable.addComponent(qOrderbyTextArea);
        componentEditable.addComponent(qWhereTextArea);
        componentEditable.addComponent(remarkTextArea);
        componentEditable.addComponent(schDateDatePicker);
        componentEditable.addComponent(dueDateDatePicker);
        componentEditable.addComponent(schModeComboBox);
        componentEditable.addComponent(schHourTextField);
        componentEditable.addComponent(schMinTextField);
        componentEditable.addComponent(schTypeComboBox);
        // The Assemble SQL button is registered with the editable fields, so it is switched
        // together with the where and order-by areas it fills.
        componentEditable.addComponent(assembleSqlButton);

        // The title is built from the home variable here; rollStateMachine builds it again
        // whenever a loaded record changes the home location.
        EpbApplicationUtility.setApplicationTitle(this, applicationHomeVariable);
        // Receives bindingGroup after initComponents has already called bind on it, so every
        // widget binding exists by then.
        EpbFunctionProvider.provideScriptGenerationFunctionFor(this, bindingGroup);
        // customizeUI runs before setupModules, so docdateSysSetting has been read from the system
        // settings before the header module can roll its state machine.
        customizeUI();
        setupModules();
        // Applied last, after the modules have set up menus and toolbar, so per-user UI properties
        // are applied on top of the finished frame.
        EpbApplicationUtility.applyUiProperties(applicationHomeVariable.getHomeUserId(), this);
        } catch (Throwable t) {
            Logger.getLogger(this.getClass().getName()).log(EpbGlobalSetting.getLoggingLevel(), t.getMessage(), t);
            EpbExceptionMessenger.showExceptionMessage(t);
        }
    }

    private void postSetParameters() {
        try {
        // The value is cast with no type check; a non-BigDecimal value throws ClassCastException,
        // which the catch below logs and shows, and no record is opened.
        final BigDecimal recKey = parameterMap.get(PARAMETER_REC_KEY) == null ? null : (BigDecimal) parameterMap.get(PARAMETER_REC_KEY);
        // Unboxes the Boolean; only an explicit TRUE selects edit mode.
        final boolean editable = parameterMap.get(PARAMETER_EDITABLE) == null ? false : (Boolean) parameterMap.get(PARAMETER_EDITABLE);
        // A raw List is copied into a new ArrayList, so later add calls only change the copy;
        // without a list the copy starts empty.
        final List<BigDecimal> recKeyList = parameterMap.get(PARAMETER_REC_KEY_LIST) == null ? new ArrayList<BigDecimal>() : new ArrayList<BigDecimal>((List) parameterMap.get(PARAMETER_REC_KEY_LIST));
        
        // With no list supplied, navigation covers only the single key, for example [1001], or
        // [null] when no key was given either.
        if (recKeyList.isEmpty()) {
            recKeyList.add(recKey);
        }

        // The key list is filled before doNew, doView or doEdit, so the toolbar's first, last,
        // next and previous buttons already have their range when the record loads.
        onlineDocumentHeaderModule.fillRecKeyList(recKeyList);

        // A missing record key always starts a new document built by
        // doGetFactualNewEntityInstanceForDocumentHeaderModule.
        if (recKey==null) {
            onlineDocumentHeaderModule.doNew();
        }else {
            // The key is passed as its decimal text, for example BigDecimal 1001 becomes "1001";
            // false means the record could not be synched.
            boolean synched = onlineDocumentHeaderModule.checkAndSynch(recKey.toString());
            if (!synched) {
                // The message is looked up by charset, app code and this class's simple name, with
                // "Synch failed" as the fallback text.
                EpMsg epMsg = EpbCommonQueryUtility.getMessage(applicationHomeVariable.getHomeCharset(), applicationHomeVariable.getHomeAppCode(), DDLYN.class.getSimpleName(), "MSG_ID_6", "Synch failed", null);
                EpbSimpleMessenger.showSimpleMessage(epMsg.getMsg(), epMsg.getMsgTitle());
                // After a failed synch the frame does not stay empty: it falls back to a new
                // document, just as it does with no key.
                onlineDocumentHeaderModule.doNew();
            } else {
                // Edit mode is chosen only when the caller explicitly asked for it; otherwise the
                // synched record opens read-only.
                if (editable) {
                    onlineDocumentHeaderModule.doEdit();
                } else {
                    onlineDocumentHeaderModule.doView();
                }
            }
        }
        } catch (Throwable t) {
            Logger.getLogger(this.getClass().getName()).log(EpbGlobalSetting.getLoggingLevel(), t.getMessage(), t);
            EpbExceptionMessenger.showExceptionMessage(t);
        }
    }

    /**
     * Sets menu and toolbar visibility, then loads the document-date setting. It is called from
     * postInit before setupModules creates the modules that use these menus.
     */
    private void customizeUI() {
        try {
        //
        //  Make menu items visible
        //
        functionMenu.postMenuItem.setVisible(true);
        functionMenu.undoPostMenuItem.setVisible(true);
        functionMenu.cancelMenuItem.setVisible(true);
        functionMenu.undoCancelMenuItem.setVisible(true);
        functionMenu.purgeMenuItem.setVisible(true);
        functionMenu.resequenceMenuItem.setVisible(true);

        //
        //      set up tool bar
        //
        headerRecordNavigationToolBar.getGotoFirstButton().setVisible(true);
        headerRecordNavigationToolBar.getGotoLastButton().setVisible(true);
        headerRecordNavigationToolBar.getPositionTextField().setVisible(true);
        headerRecordNavigationToolBar.getGotoNextButton().setVisible(true);
        headerRecordNavigationToolBar.getGotoPreviousButton().setVisible(true);
        // The transfer button is the only toolbar control hidden here.
        headerRecordNavigationToolBar.getTransferButton().setVisible(false);

        //
        // turn off voucher menu items
        //
        generalFunctionMenu.viewAccountVoucherMenuItem.setVisible(false);
        generalFunctionMenu.viewStockVoucherMenuItem.setVisible(false);
        generalFunctionMenu.separator2.setVisible(false);
        // Read once per frame; a change to the "DOCDATE" setting while the frame is open has no
        // effect until the frame is opened again.
        docdateSysSetting = EpbCommonQueryUtility.getSetting("DOCDATE");
        // A missing setting is treated as "N", and with "N" rollStateMachine never locks the
        // document date.
        docdateSysSetting = docdateSysSetting == null ? "N" : docdateSysSetting;
        } catch (Throwable t) {
            Logger.getLogger(this.getClass().getName()).log(EpbGlobalSetting.getLoggingLevel(), t.getMessage(), t);
            EpbExceptionMessenger.showExceptionMessage(t);
        }
    }
    /**
     * Created in setupModules; formInternalFrameClosing and postSetParameters both call it, so
     * they depend on setupModules having succeeded.
     */
    private OnlineDocumentHeaderModule onlineDocumentHeaderModule;
    private FunctionModule functionModule;
    private GeneralFunctionModule generalFunctionModule;

    /**
     * Links the toolbar, menus, bound entity, editable bean and binding group through one header
     * module. It must run after initComponents, because it reads those widget fields.
     */
    private void setupModules() {
        try {
        //
        //   Initialize online document header module
        //
        onlineDocumentHeaderModule = new OnlineDocumentHeaderModule(headerRecordNavigationToolBar,
                new OnlineCascadingModule[]{}, componentBindingSource, componentEditable, bindingGroup, applicationHomeVariable) {

            @Override
            public Object getFactualNewEntityInstance() {
                // The header module calls this when it needs a blank document and receives the
                // entity prepared by this frame with its defaults.
                return doGetFactualNewEntityInstanceForDocumentHeaderModule();
            }

            @Override
            public void exitUI() {
                // Disposing is left to the module's exit path. The frame's own close button does
                // nothing by itself (DO_NOTHING_ON_CLOSE) and only calls doExit.
                DDLYN.this.dispose();
            }

            @Override
            public void rollStateMachine(final OnlineDocumentHeaderModule.State docState) {
                // The superclass runs first, so its editability changes are already applied before
                // the document-date lock below overrides the date picker.
                super.rollStateMachine(docState);
                // The lock applies only when the "DOCDATE" setting is "Y" and the module has just
                // entered EDITING.
                if (docdateSysSetting.equals("Y") && OnlineDocumentHeaderModule.State.EDITING.equals(docState)) {
                    String docId = docIdTextField.getText();
                    // A document that already has an id keeps its date fixed while being edited. A
                    // null id, or one that trims to empty such as "  ", leaves the date editable.
                    if (docId != null && docId.trim().length() > 0) {
                        docDateDatePicker.setEditable(false);
                    }
                }
                // A loaded record with a location changes the frame's home location. A null or
                // empty location leaves the previous one in place.
                if (DDLYN.this.componentBindingSource.getLocId() != null && !"".equals(DDLYN.this.componentBindingSource.getLocId())) {
                    // Because the home variable is shared, the next new document from
                    // doGetFactualNewEntityInstanceForDocumentHeaderModule takes this record's
                    // location; after viewing a record of location X, New starts in X.
                    DDLYN.this.applicationHomeVariable.setHomeLocId(DDLYN.this.componentBindingSource.getLocId());
                    // The title is rebuilt so it shows the location just taken from the record.
                    EpbApplicationUtility.setApplicationTitle(DDLYN.this, DDLYN.this.applicationHomeVariable);
                }
            }
        };

        //
        //  Init function module
        //
        functionModule = new FunctionModule(functionMenu, onlineDocumentHeaderModule);
        
        //
        //   Init general function module
        //
        generalFunctionModule = new GeneralFunctionModule(generalFunctionMenu, onlineDocumentHeaderModule);
        } catch (Throwable t) {
            Logger.getLogger(this.getClass().getName()).log(EpbGlobalSetting.getLoggingLevel(), t.getMessage(), t);
            EpbExceptionMessenger.showExceptionMessage(t);
        }
    }

    /**
     * Builds the blank entity that the header module shows for a new document. Every value comes
     * from the home variable or is a fixed default set here.
     */
    private Object doGetFactualNewEntityInstanceForDocumentHeaderModule() {

        DataprepareMas rtnEntity = new DataprepareMas();
        // Org, location and user come from the home variable at the moment New is pressed, so they
        // reflect any location that rollStateMachine copied from a record viewed earlier.
        rtnEntity.setOrgId(applicationHomeVariable.getHomeOrgId());
        rtnEntity.setLocId(applicationHomeVariable.getHomeLocId());
        // A new document always starts with status flag 'A'; the status text field shows it
        // through the system-constant converter for STATUS_FLG.
        rtnEntity.setStatusFlg(new Character('A'));
        rtnEntity.setUserId(applicationHomeVariable.getHomeUserId());
        // The document date is the current moment, including the time of day, taken from the
        // system clock.
        rtnEntity.setDocDate(new Date(System.currentTimeMillis()));
        // Set from the home app code, which preInit forced to "DDLYN".
        rtnEntity.setAppCode(applicationHomeVariable.getHomeAppCode());
        // The schedule type and mode defaults 'D' and 'I' must be values the SCH_TYPE and SCH_MODE
        // combo boxes can show, since those combos are bound to these properties.
        rtnEntity.setSchType(new Character('D'));
        rtnEntity.setSchMode(new Character('I'));

        return rtnEntity;
    }

    /** Creates new form DDLYN */
    public DDLYN() {
        // Passing null makes preInit build the home variable from the session's shared objects.
        this(null);
    }

    /**
     * The order is fixed: preInit fills the home variable and parameter whitelist, initComponents
     * builds widgets and bindings that use them, and postInit wires the modules that need those
     * widgets.
     */
    public DDLYN(ApplicationHomeVariable applicationHomeVariable) {
        preInit(applicationHomeVariable);
        initComponents();
        postInit();
    }

    /**
     * Getter for application home variable(s).
     * @return the application home variable(s)
     */
    public ApplicationHomeVariable getApplicationHomeVariable() {
        // Returns the live object, not a copy, so changes made through it affect this frame's
        // title refresh and new-entity defaults.
        return this.applicationHomeVariable;
    }

    public String getAppCode() {
        // Used by preInit as the home app code. doAssembleSqlButtonActionPerformed passes the same
        // text as a literal to the query builder.
        return "DDLYN";
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        // Every widget-to-entity binding is added to this group and only takes effect when bind is
        // called at the end of this method.
        bindingGroup = new org.jdesktop.beansbinding.BindingGroup();

        // One flag shared by the registered widgets, the header module and the toolbar's
        // availability binding below.
        componentEditable = new com.solrolin.epbbns.bean.BooleanBean();
        // The single entity instance that every data widget reads from and writes to. The header
        // module receives this same object in setupModules.
        componentBindingSource = new com.bririren.pst.entity.DataprepareMas();
        headerRecordNavigationToolBar = new com.solrolin.epbrnt.ui.HeaderRecordNavigationToolBar();
        lowerPanel = new javax.swing.JPanel();
        scrollPane = new javax.swing.JScrollPane();
        masPanel = new javax.swing.JPanel();
        basicInformationPanel = new javax.swing.JPanel();
        docIdLabel = new javax.swing.JLabel();
        docIdTextField = new javax.swing.JTextField();
        docDateLabel = new javax.swing.JLabel();
        docDateDatePicker = new org.jdesktop.swingx.JXDatePicker();
        statusFlgLabel = new javax.swing.JLabel();
        statusFlgTextField = new javax.swing.JTextField();
        userIdLabel = new javax.swing.JLabel();
        userIdTextField = new javax.swing.JTextField();
        userNameTextField = new javax.swing.JTextField();
        purgeFlgLabel = new javax.swing.JLabel();
        schModeLabel = new javax.swing.JLabel();
        qWhereLabel = new javax.swing.JLabel();
        schDateLabel = new javax.swing.JLabel();
        descriptionLabel = new javax.swing.JLabel();
        descriptionTextField = new javax.swing.JTextField();
        jobNoLabel = new javax.swing.JLabel();
        jobNoTextField = new javax.swing.JTextField();
        qWhereScrollPane = new javax.swing.JScrollPane();
        qWhereTextArea = new javax.swing.JTextArea();
        schTimeLabel = new javax.swing.JLabel();
        schHourTextField = new javax.swing.JTextField();
        schMinTextField = new javax.swing.JTextField();
        actionDateLabel = new javax.swing.JLabel();
        finishDateLabel = new javax.swing.JLabel();
        assembleSqlButton = new javax.swing.JButton();
        schModeComboBox = new com.solrolin.epbsct.ui.GeneralSystemConstantComboBox();
        schTypeLabel = new javax.swing.JLabel();
        schTypeComboBox = new com.solrolin.epbsct.ui.GeneralSystemConstantComboBox();
        schDateDatePicker = new org.jdesktop.swingx.JXDatePicker();
        nextSchDateLabel = new javax.swing.JLabel();
        nextSchDateDatePicker = new org.jdesktop.swingx.JXDatePicker();
        actionDateDatePicker = new org.jdesktop.swingx.JXDatePicker();
        finishDateDatePicker = new org.jdesktop.swingx.JXDatePicker();
        purgeFlgCheckBox = new javax.swing.JCheckBox();
        qOrderbyLabel = new javax.swing.JLabel();
        qOrderbyScrollPane = new javax.swing.JScrollPane();
        qOrderbyTextArea = new javax.swing.JTextArea();
        remarkLabel = new javax.swing.JLabel();
        remarkScrollPane = new javax.swing.JScrollPane();
        remarkTextArea = new javax.swing.JTextArea();
        schTimeLabel1 = new javax.swing.JLabel();
        dueDateLabel = new javax.swing.JLabel();
        dueDateDatePicker = new org.jdesktop.swingx.JXDatePicker();
        jLabel1 = new javax.swing.JLabel();
        logInformationPanel = new javax.swing.JPanel();
        createDateLabel = new javax.swing.JLabel();
        createDateDatePicker = new org.jdesktop.swingx.JXDatePicker();
        createUserIdLabel = new javax.swing.JLabel();
        createUserIdTextField = new javax.swing.JTextField();
        lastupdateLabel = new javax.swing.JLabel();
        lastupdateDatePicker = new org.jdesktop.swingx.JXDatePicker();
        lastupdateUserIdLabel = new javax.swing.JLabel();
        lastupdateUserIdTextField = new javax.swing.JTextField();
        recKeyLabel = new javax.swing.JLabel();
        recKeyTextField = new javax.swing.JTextField();
        timeStampLabel = new javax.swing.JLabel();
        timeStampTextField = new javax.swing.JTextField();
        menuBar = new javax.swing.JMenuBar();
        functionMenu = new com.solrolin.epbtls.internal.FunctionMenu();
        generalFunctionMenu = new com.solrolin.epbtls.internal.GeneralFunctionMenu();

        setClosable(true);
        // Closing the frame directly is blocked; internalFrameClosing calls the header module's
        // doExit, and only the module's exitUI disposes the frame.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);
        setName("JInternalFrame"); // NOI18N
        // Only the closing event is handled; all other frame events are empty.
        addInternalFrameListener(new javax.swing.event.InternalFrameListener() {
            public void internalFrameActivated(javax.swing.event.InternalFrameEvent evt) {
            }
            public void internalFrameClosed(javax.swing.event.InternalFrameEvent evt) {
            }
            public void internalFrameClosing(javax.swing.event.InternalFrameEvent evt) {
                formInternalFrameClosing(evt);
            }
            public void internalFrameDeactivated(javax.swing.event.InternalFrameEvent evt) {
            }
            public void internalFrameDeiconified(javax.swing.event.InternalFrameEvent evt) {
            }
            public void internalFrameIconified(javax.swing.event.InternalFrameEvent evt) {
            }
            public void internalFrameOpened(javax.swing.event.InternalFrameEvent evt) {
            }
        });

        // The toolbar's component availability follows the editable flag through a READ_WRITE
        // binding, so it changes together with the widgets registered in postInit.
        org.jdesktop.beansbinding.Binding binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, componentEditable, org.jdesktop.beansbinding.ELProperty.create("${editable}"), headerRecordNavigationToolBar, org.jdesktop.beansbinding.BeanProperty.create("specifiedComponentAvailability"));
        bindingGroup.addBinding(binding);
        // The toolbar gets the entity's status flag, so its buttons can depend on the document's
        // current status.
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, componentBindingSource, org.jdesktop.beansbinding.ELProperty.create("${statusFlg}"), headerRecordNavigationToolBar, org.jdesktop.beansbinding.BeanProperty.create("specifiedDocumentStatusFlg"));
        bindingGroup.addBinding(binding);

        scrollPane.setBorder(null);
        // The form only scrolls vertically; its width follows the frame instead.
        scrollPane.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        basicInformationPanel.setName("basicInformationPanel"); // NOI18N

        docIdLabel.setFont(new java.awt.Font("SansSerif", 1, 12));
        docIdLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        docIdLabel.setText("Document Id:");
        docIdLabel.setMaximumSize(new java.awt.Dimension(120, 23));
        docIdLabel.setMinimumSize(new java.awt.Dimension(120, 23));
        docIdLabel.setName("docIdLabel"); // NOI18N
        docIdLabel.setPreferredSize(new java.awt.Dimension(120, 23));

        // The document id can never be typed in. A non-blank id is what rollStateMachine checks
        // before it locks the document date.
        docIdTextField.setEditable(false);
        docIdTextField.setFont(new java.awt.Font("SansSerif", 0, 12));
        docIdTextField.setName("docIdTextField"); // NOI18N
        docIdTextField.setPreferredSize(new java.awt.Dimension(120, 23));
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, componentBindingSource, org.jdesktop.beansbinding.ELProperty.create("${docId}"), docIdTextField, org.jdesktop.beansbinding.BeanProperty.create("text"));
        bindingGroup.addBinding(binding);

        docDateLabel.setFont(new java.awt.Font("SansSerif", 1, 12));
        docDateLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        docDateLabel.setText("Document Date:");
        docDateLabel.setMaximumSize(new java.awt.Dimension(120, 23));
        docDateLabel.setMinimumSize(new java.awt.Dimension(120, 23));
        docDateLabel.setName("docDateLabel"); // NOI18N
        docDateLabel.setPreferredSize(new java.awt.Dimension(120, 23));

        docDateDatePicker.setFont(new java.awt.Font("SansSerif", 0, 12));
        docDateDatePicker.setName("docDateDatePicker"); // NOI18N
        // This picker is also registered as editable in postInit, but rollStateMachine may lock it
        // in EDITING when "DOCDATE" is "Y".
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, componentBindingSource, org.jdesktop.beansbinding.ELProperty.create("${docDate}"), docDateDatePicker, org.jdesktop.beansbinding.BeanProperty.create("date"));
        bindingGroup.addBinding(binding);

        statusFlgLabel.setFont(new java.awt.Font("SansSerif", 1, 12));
        statusFlgLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        statusFlgLabel.setText("Status:");
        statusFlgLabel.setMaximumSize(new java.awt.Dimension(120, 23));
        statusFlgLabel.setMinimumSize(new java.awt.Dimension(120, 23));
        statusFlgLabel.setName("statusFlgLabel"); // NOI18N
        statusFlgLabel.setPreferredSize(new java.awt.Dimension(120, 23));

        statusFlgTextField.setEditable(false);
        statusFlgTextField.setFont(new java.awt.Font("SansSerif", 0, 12));
        statusFlgTextField.setName("userIdTextField"); // NOI18N
        // The stored flag is shown as text through the system-constant converter for table
        // DATAPREPARE_MAS, column STATUS_FLG, using the home variable's settings.
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, componentBindingSource, org.jdesktop.beansbinding.ELProperty.create("${statusFlg}"), statusFlgTextField, org.jdesktop.beansbinding.BeanProperty.create("text"));
        // The converter is given this.applicationHomeVariable, which preInit has already filled
        // because preInit runs before initComponents.
        binding.setConverter(new com.solrolin.epbpqr.converter.SystemConstantConverter("DATAPREPARE_MAS","STATUS_FLG", this.applicationHomeVariable));
        bindingGroup.addBinding(binding);

        userIdLabel.setFont(new java.awt.Font("SansSerif", 1, 12));
        userIdLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        userIdLabel.setText("User Id:");
        userIdLabel.setName("userIdLabel"); // NOI18N

        userIdTextField.setEditable(false);
        userIdTextField.setFont(new java.awt.Font("SansSerif", 0, 12));
        userIdTextField.setName("userIdTextField"); // NOI18N
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, componentBindingSource, org.jdesktop.beansbinding.ELProperty.create("${userId}"), userIdTextField, org.jdesktop.beansbinding.BeanProperty.create("text"));
        bindingGroup.addBinding(binding);

        userNameTextField.setEditable(false);
        userNameTextField.setFont(new java.awt.Font("SansSerif", 0, 12));
        userNameTextField.setName("userNameTextField"); // NOI18N
        // A READ binding from the user id field's text: the name field is refreshed whenever the
        // id text changes and never writes back.
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ, userIdTextField, org.jdesktop.beansbinding.ELProperty.create("${text}"), userNameTextField, org.jdesktop.beansbinding.BeanProperty.create("text"));
        // The post-query converter turns the user id text into the user's name for display.
        binding.setConverter(com.solrolin.epbpqr.util.PostQueryFactory.createPostQueryConverter(com.solrolin.epbpqr.util.PostQueryFactory.SupportedPostQuery.EpUser_Name));
        bindingGroup.addBinding(binding);

        purgeFlgLabel.setFont(new java.awt.Font("SansSerif", 1, 12));
        purgeFlgLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        purgeFlgLabel.setText("Purge Flag:");
        purgeFlgLabel.setMaximumSize(new java.awt.Dimension(120, 23));
        purgeFlgLabel.setMinimumSize(new java.awt.Dimension(120, 23));
        purgeFlgLabel.setName("vslIdLabel"); // NOI18N
        purgeFlgLabel.setPreferredSize(new java.awt.Dimension(120, 23));

        schModeLabel.setFont(new java.awt.Font("SansSerif", 1, 12));
        schModeLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        schModeLabel.setText("SCH Mode:");
        schModeLabel.setMaximumSize(new java.awt.Dimension(120, 23));
        schModeLabel.setMinimumSize(new java.awt.Dimension(120, 23));
        schModeLabel.setName("vslIdLabel"); // NOI18N
        schModeLabel.setPreferredSize(new java.awt.Dimension(120, 23));

        qWhereLabel.setFont(new java.awt.Font("SansSerif", 1, 12));
        qWhereLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        qWhereLabel.setText("Q Where:");
        qWhereLabel.setMaximumSize(new java.awt.Dimension(120, 23));
        qWhereLabel.setMinimumSize(new java.awt.Dimension(120, 23));
        qWhereLabel.setName("qWhereLabel"); // NOI18N
        qWhereLabel.setPreferredSize(new java.awt.Dimension(120, 23));

        schDateLabel.setFont(new java.awt.Font("SansSerif", 1, 12));
        schDateLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        schDateLabel.setText("SCH Date:");
        schDateLabel.setMaximumSize(new java.awt.Dimension(120, 23));
        schDateLabel.setMinimumSize(new java.awt.Dimension(120, 23));
        schDateLabel.setName("schDateLabel"); // NOI18N
        schDateLabel.setPreferredSize(new java.awt.Dimension(120, 23));

        descriptionLabel.setFont(new java.awt.Font("SansSerif", 1, 12));
        descriptionLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        descriptionLabel.setText("Description:");

        descriptionTextField.setFont(new java.awt.Font("SansSerif", 0, 12));
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, componentBindingSource, org.jdesktop.beansbinding.ELProperty.create("${description}"), descriptionTextField, org.jdesktop.beansbinding.BeanProperty.create("text"));
        bindingGroup.addBinding(binding);

        jobNoLabel.setFont(new java.awt.Font("SansSerif", 1, 12));
        jobNoLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jobNoLabel.setText("Job No:");

        jobNoTextField.setEditable(false);
        jobNoTextField.setFont(new java.awt.Font("SansSerif", 0, 12));
        jobNoTextField.setHorizontalAlignment(javax.swing.JTextField.TRAILING);
        // Job number is display only, right-aligned, and written only through the entity.
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, componentBindingSource, org.jdesktop.beansbinding.ELProperty.create("${jobNo}"), jobNoTextField, org.jdesktop.beansbinding.BeanProperty.create("text"));
        bindingGroup.addBinding(binding);

        qWhereScrollPane.setName("qWhereScrollPane"); // NOI18N

        qWhereTextArea.setColumns(20);
        qWhereTextArea.setFont(new java.awt.Font("SansSerif", 0, 12));
        qWhereTextArea.setRows(3);
        qWhereTextArea.setName("qWhereTextArea"); // NOI18N
        // The property is "QWhere" because JavaBeans keeps the capitals when a name after "get"
        // starts with two capitals, so getQWhere becomes QWhere and not qWhere.
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, componentBindingSource, org.jdesktop.beansbinding.ELProperty.create("${QWhere}"), qWhereTextArea, org.jdesktop.beansbinding.BeanProperty.create("text"));
        bindingGroup.addBinding(binding);
        // The where area takes its background from the hour field, so it always shows the same
        // background as that single-line field.
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, schHourTextField, org.jdesktop.beansbinding.ELProperty.create("${background}"), qWhereTextArea, org.jdesktop.beansbinding.BeanProperty.create("background"));
        bindingGroup.addBinding(binding);

        qWhereScrollPane.setViewportView(qWhereTextArea);

        schTimeLabel.setFont(new java.awt.Font("SansSerif", 1, 12));
        schTimeLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        schTimeLabel.setText("Hour:Min:");
        schTimeLabel.setName("schTimeLabel"); // NOI18N
        schTimeLabel.setPreferredSize(new java.awt.Dimension(120, 23));

        schHourTextField.setFont(new java.awt.Font("SansSerif", 0, 12));
        schHourTextField.setHorizontalAlignment(javax.swing.JTextField.TRAILING);
        schHourTextField.setName("docIdTextField"); // NOI18N
        schHourTextField.setPreferredSize(new java.awt.Dimension(120, 23));
        // The hour and minute fields are separate text fields bound to schHour and schMin; the
        // colon label between them is only a separator.
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, componentBindingSource, org.jdesktop.beansbinding.ELProperty.create("${schHour}"), schHourTextField, org.jdesktop.beansbinding.BeanProperty.create("text"));
        bindingGroup.addBinding(binding);

        schMinTextField.setFont(new java.awt.Font("SansSerif", 0, 12));
        schMinTextField.setName("docIdTextField"); // NOI18N
        schMinTextField.setPreferredSize(new java.awt.Dimension(120, 23));
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, componentBindingSource, org.jdesktop.beansbinding.ELProperty.create("${schMin}"), schMinTextField, org.jdesktop.beansbinding.BeanProperty.create("text"));
        bindingGroup.addBinding(binding);

        actionDateLabel.setFont(new java.awt.Font("SansSerif", 1, 12));
        actionDateLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        actionDateLabel.setText("Action Date:");
        actionDateLabel.setName("permitNoLabel"); // NOI18N
        actionDateLabel.setPreferredSize(new java.awt.Dimension(120, 23));

        finishDateLabel.setFont(new java.awt.Font("SansSerif", 1, 12));
        finishDateLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        finishDateLabel.setText("Finish Date:");

        assembleSqlButton.setFont(new java.awt.Font("SansSerif", 1, 12));
        assembleSqlButton.setText("Assemble SQL");
        // Clicks go through assembleSqlButtonActionPerformed to
        // doAssembleSqlButtonActionPerformed, which may replace both clause areas.
        assembleSqlButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                assembleSqlButtonActionPerformed(evt);
            }
        });

        schModeComboBox.setFont(new java.awt.Font("SansSerif", 0, 12));
        // The combo's choices are the system constants for DATAPREPARE_MAS.SCH_MODE; the charset
        // for them is set in postInit.
        schModeComboBox.setSpecifiedColName("SCH_MODE");
        schModeComboBox.setSpecifiedTableName("DATAPREPARE_MAS");
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, componentBindingSource, org.jdesktop.beansbinding.ELProperty.create("${schMode}"), schModeComboBox, org.jdesktop.beansbinding.BeanProperty.create("selectedItem"));
        bindingGroup.addBinding(binding);

        schTypeLabel.setFont(new java.awt.Font("SansSerif", 1, 12));
        schTypeLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        schTypeLabel.setText("SCH Type:");
        schTypeLabel.setMaximumSize(new java.awt.Dimension(120, 23));
        schTypeLabel.setMinimumSize(new java.awt.Dimension(120, 23));
        schTypeLabel.setName("vslIdLabel"); // NOI18N
        schTypeLabel.setPreferredSize(new java.awt.Dimension(120, 23));

        schTypeComboBox.setFont(new java.awt.Font("SansSerif", 0, 12));
        // The combo's choices are the system constants for DATAPREPARE_MAS.SCH_TYPE, bound to the
        // entity's schType.
        schTypeComboBox.setSpecifiedColName("SCH_TYPE");
        schTypeComboBox.setSpecifiedTableName("DATAPREPARE_MAS");
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, componentBindingSource, org.jdesktop.beansbinding.ELProperty.create("${schType}"), schTypeComboBox, org.jdesktop.beansbinding.BeanProperty.create("selectedItem"));
        bindingGroup.addBinding(binding);

        schDateDatePicker.setFont(new java.awt.Font("SansSerif", 0, 12));
        schDateDatePicker.setName("schDateDatePicker"); // NOI18N
        schDateDatePicker.setPreferredSize(new java.awt.Dimension(150, 23));
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, componentBindingSource, org.jdesktop.beansbinding.ELProperty.create("${schDate}"), schDateDatePicker, org.jdesktop.beansbinding.BeanProperty.create("date"));
        bindingGroup.addBinding(binding);

        nextSchDateLabel.setFont(new java.awt.Font("SansSerif", 1, 12));
        nextSchDateLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        nextSchDateLabel.setText("Next SCH Date:");
        nextSchDateLabel.setMaximumSize(new java.awt.Dimension(120, 23));
        nextSchDateLabel.setMinimumSize(new java.awt.Dimension(120, 23));
        nextSchDateLabel.setName("currIdLabel"); // NOI18N
        nextSchDateLabel.setPreferredSize(new java.awt.Dimension(120, 23));

        // Next schedule, action and finish dates are display only and none of them is registered
        // in postInit.
        nextSchDateDatePicker.setEditable(false);
        nextSchDateDatePicker.setFont(new java.awt.Font("SansSerif", 0, 12));
        nextSchDateDatePicker.setName("birthDateDatePicker"); // NOI18N
        nextSchDateDatePicker.setPreferredSize(new java.awt.Dimension(150, 23));
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, componentBindingSource, org.jdesktop.beansbinding.ELProperty.create("${nextSchDate}"), nextSchDateDatePicker, org.jdesktop.beansbinding.BeanProperty.create("date"));
        bindingGroup.addBinding(binding);

        actionDateDatePicker.setEditable(false);
        actionDateDatePicker.setFont(new java.awt.Font("SansSerif", 0, 12));
        actionDateDatePicker.setName("birthDateDatePicker"); // NOI18N
        actionDateDatePicker.setPreferredSize(new java.awt.Dimension(150, 23));
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, componentBindingSource, org.jdesktop.beansbinding.ELProperty.create("${actionDate}"), actionDateDatePicker, org.jdesktop.beansbinding.BeanProperty.create("date"));
        bindingGroup.addBinding(binding);

        finishDateDatePicker.setEditable(false);
        finishDateDatePicker.setFont(new java.awt.Font("SansSerif", 0, 12));
        finishDateDatePicker.setName("birthDateDatePicker"); // NOI18N
        finishDateDatePicker.setPreferredSize(new java.awt.Dimension(150, 23));
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, componentBindingSource, org.jdesktop.beansbinding.ELProperty.create("${finishDate}"), finishDateDatePicker, org.jdesktop.beansbinding.BeanProperty.create("date"));
        bindingGroup.addBinding(binding);

        // The check box shows the entity's purgeFlg through a converter, not as a raw Boolean.
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, componentBindingSource, org.jdesktop.beansbinding.ELProperty.create("${purgeFlg}"), purgeFlgCheckBox, org.jdesktop.beansbinding.BeanProperty.create("selected"));
        // When the entity's purgeFlg is null, the check box shows as checked, so a record without
        // the flag appears as if purging is on.
        binding.setSourceNullValue(true);
        binding.setSourceUnreadableValue(null);
        // The converter maps between the entity's stored flag value and the check box's true or
        // false.
        binding.setConverter(new com.solrolin.epbcvt.YesNoAndBoolean());
        bindingGroup.addBinding(binding);

        qOrderbyLabel.setFont(new java.awt.Font("SansSerif", 1, 12));
        qOrderbyLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        qOrderbyLabel.setText("Q Orderby:");
        qOrderbyLabel.setMaximumSize(new java.awt.Dimension(120, 23));
        qOrderbyLabel.setMinimumSize(new java.awt.Dimension(120, 23));
        qOrderbyLabel.setName("remarkLabel"); // NOI18N
        qOrderbyLabel.setPreferredSize(new java.awt.Dimension(120, 23));

        qOrderbyScrollPane.setName("remarkScrollPane"); // NOI18N

        qOrderbyTextArea.setColumns(20);
        qOrderbyTextArea.setFont(new java.awt.Font("SansSerif", 0, 12));
        qOrderbyTextArea.setRows(3);
        qOrderbyTextArea.setName("remarkTextArea"); // NOI18N
        // The property is "QOrderby" by the same two-capitals JavaBeans rule as QWhere.
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, componentBindingSource, org.jdesktop.beansbinding.ELProperty.create("${QOrderby}"), qOrderbyTextArea, org.jdesktop.beansbinding.BeanProperty.create("text"));
        bindingGroup.addBinding(binding);
        // Like the where area, the order-by area copies the hour field's background.
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, schHourTextField, org.jdesktop.beansbinding.ELProperty.create("${background}"), qOrderbyTextArea, org.jdesktop.beansbinding.BeanProperty.create("background"));
        bindingGroup.addBinding(binding);

        qOrderbyScrollPane.setViewportView(qOrderbyTextArea);

        remarkLabel.setFont(new java.awt.Font("SansSerif", 1, 12));
        remarkLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        remarkLabel.setText("Remarks:");
        remarkLabel.setMaximumSize(new java.awt.Dimension(120, 23));
        remarkLabel.setMinimumSize(new java.awt.Dimension(120, 23));
        remarkLabel.setName("remarkLabel"); // NOI18N
        remarkLabel.setPreferredSize(new java.awt.Dimension(120, 23));

        remarkScrollPane.setName("remarkScrollPane"); // NOI18N

        remarkTextArea.setColumns(20);
        remarkTextArea.setFont(new java.awt.Font("SansSerif", 0, 12));
        remarkTextArea.setRows(3);
        remarkTextArea.setName("remarkTextArea"); // NOI18N
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, componentBindingSource, org.jdesktop.beansbinding.ELProperty.create("${remark}"), remarkTextArea, org.jdesktop.beansbinding.BeanProperty.create("text"));
        bindingGroup.addBinding(binding);
        // The remark area is the third text area that follows the hour field's background.
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, schHourTextField, org.jdesktop.beansbinding.ELProperty.create("${background}"), remarkTextArea, org.jdesktop.beansbinding.BeanProperty.create("background"));
        bindingGroup.addBinding(binding);

        remarkScrollPane.setViewportView(remarkTextArea);

        schTimeLabel1.setFont(new java.awt.Font("SansSerif", 1, 12));
        schTimeLabel1.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        schTimeLabel1.setText(":");
        schTimeLabel1.setName("schTimeLabel"); // NOI18N
        schTimeLabel1.setPreferredSize(new java.awt.Dimension(120, 23));

        dueDateLabel.setFont(new java.awt.Font("SansSerif", 1, 12));
        dueDateLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        dueDateLabel.setText("Due Date:");
        dueDateLabel.setName("permitNoLabel"); // NOI18N
        dueDateLabel.setPreferredSize(new java.awt.Dimension(120, 23));

        dueDateDatePicker.setFont(new java.awt.Font("SansSerif", 0, 12));
        dueDateDatePicker.setName("birthDateDatePicker"); // NOI18N
        dueDateDatePicker.setPreferredSize(new java.awt.Dimension(150, 23));
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, componentBindingSource, org.jdesktop.beansbinding.ELProperty.create("${dueDate}"), dueDateDatePicker, org.jdesktop.beansbinding.BeanProperty.create("date"));
        bindingGroup.addBinding(binding);

        jLabel1.setFont(new java.awt.Font("SansSerif", 1, 12));
        jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabel1.setName("permitNoLabel"); // NOI18N
        jLabel1.setPreferredSize(new java.awt.Dimension(120, 23));

        // The upper panel is laid out in two label and field columns. Labels are 120 pixels wide
        // and rows are 23 pixels high with 2-pixel gaps.
        javax.swing.GroupLayout basicInformationPanelLayout = new javax.swing.GroupLayout(basicInformationPanel);
        basicInformationPanel.setLayout(basicInformationPanelLayout);
        // The three text areas are indented by 124 pixels, which puts them past the 120-pixel
        // label column, and grow with the panel's width.
        basicInformationPanelLayout.setHorizontalGroup(
            basicInformationPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(basicInformationPanelLayout.createSequentialGroup()
                .addComponent(qOrderbyLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 120, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(640, 640, 640))
            .addGroup(basicInformationPanelLayout.createSequentialGroup()
                .addGap(124, 124, 124)
                .addComponent(qOrderbyScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 649, Short.MAX_VALUE))
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, basicInformationPanelLayout.createSequentialGroup()
                .addGap(124, 124, 124)
                .addComponent(qWhereScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 649, Short.MAX_VALUE))
            .addGroup(basicInformationPanelLayout.createSequentialGroup()
                .addComponent(remarkLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 120, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(640, 640, 640))
            .addGroup(basicInformationPanelLayout.createSequentialGroup()
                .addGap(124, 124, 124)
                .addComponent(remarkScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 649, Short.MAX_VALUE))
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, basicInformationPanelLayout.createSequentialGroup()
                .addGroup(basicInformationPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(basicInformationPanelLayout.createSequentialGroup()
                        .addGroup(basicInformationPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(basicInformationPanelLayout.createSequentialGroup()
                                .addGroup(basicInformationPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(docIdLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 120, javax.swing.GroupLayout.PREFERRED_SIZE)
                                    .addComponent(qWhereLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 120, javax.swing.GroupLayout.PREFERRED_SIZE)
                                    .addComponent(descriptionLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 120, javax.swing.GroupLayout.PREFERRED_SIZE)
                                    .addComponent(schDateLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 120, javax.swing.GroupLayout.PREFERRED_SIZE)
                                    .addComponent(actionDateLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 120, javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(basicInformationPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(descriptionTextField, javax.swing.GroupLayout.DEFAULT_SIZE, 216, Short.MAX_VALUE)
                                    .addComponent(docIdTextField, javax.swing.GroupLayout.PREFERRED_SIZE, 150, javax.swing.GroupLayout.PREFERRED_SIZE)
                                    .addComponent(schDateDatePicker, javax.swing.GroupLayout.PREFERRED_SIZE, 150, javax.swing.GroupLayout.PREFERRED_SIZE)
                                    .addComponent(actionDateDatePicker, javax.swing.GroupLayout.PREFERRED_SIZE, 150, javax.swing.GroupLayout.PREFERRED_SIZE)))
                            .addGroup(basicInformationPanelLayout.createSequentialGroup()
                                .addComponent(schTypeLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 120, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(schTypeComboBox, javax.swing.GroupLayout.PREFERRED_SIZE, 150, javax.swing.GroupLayout.PREFERRED_SIZE))
                            .addGroup(basicInformationPanelLayout.createSequentialGroup()
                                .addComponent(schModeLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 120, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(schModeComboBox, javax.swing.GroupLayout.PREFERRED_SIZE, 150, javax.swing.GroupLayout.PREFERRED_SIZE))
                            .addGroup(basicInformationPanelLayout.createSequentialGroup()
                                .addComponent(schTimeLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 120, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(schHourTextField, javax.swing.GroupLayout.PREFERRED_SIZE, 72, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addGap(0, 0, 0)
                                .addComponent(schTimeLabel1, javax.swing.GroupLayout.PREFERRED_SIZE, 4, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addGap(2, 2, 2)
                                .addComponent(schMinTextField, javax.swing.GroupLayout.PREFERRED_SIZE, 72, javax.swing.GroupLayout.PREFERRED_SIZE)))
                        .addGap(18, 18, 18))
                    .addGroup(basicInformationPanelLayout.createSequentialGroup()
                        .addComponent(dueDateLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 120, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(dueDateDatePicker, javax.swing.GroupLayout.PREFERRED_SIZE, 150, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(77, 77, 77)))
                .addGroup(basicInformationPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(basicInformationPanelLayout.createSequentialGroup()
                        .addComponent(jLabel1, javax.swing.GroupLayout.PREFERRED_SIZE, 120, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(289, 289, 289))
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, basicInformationPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(basicInformationPanelLayout.createSequentialGroup()
                            .addGroup(basicInformationPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                .addComponent(docDateLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 120, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addComponent(userIdLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 120, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addComponent(purgeFlgLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 120, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addComponent(jobNoLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 120, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addComponent(statusFlgLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 120, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addComponent(finishDateLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 120, javax.swing.GroupLayout.PREFERRED_SIZE))
                            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                            .addGroup(basicInformationPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                .addGroup(basicInformationPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addGroup(basicInformationPanelLayout.createSequentialGroup()
                                        .addComponent(userIdTextField, javax.swing.GroupLayout.PREFERRED_SIZE, 80, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addGap(2, 2, 2)
                                        .addComponent(userNameTextField, javax.swing.GroupLayout.DEFAULT_SIZE, 209, Short.MAX_VALUE))
                                    .addGroup(basicInformationPanelLayout.createSequentialGroup()
                                        .addGroup(basicInformationPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                            .addGroup(basicInformationPanelLayout.createSequentialGroup()
                                                .addComponent(finishDateDatePicker, javax.swing.GroupLayout.PREFERRED_SIZE, 150, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                .addGap(2, 2, 2)
                                                .addComponent(assembleSqlButton))
                                            .addComponent(docDateDatePicker, javax.swing.GroupLayout.PREFERRED_SIZE, 150, javax.swing.GroupLayout.PREFERRED_SIZE)
                                            .addComponent(statusFlgTextField, javax.swing.GroupLayout.PREFERRED_SIZE, 150, javax.swing.GroupLayout.PREFERRED_SIZE)
                                            .addComponent(jobNoTextField, javax.swing.GroupLayout.PREFERRED_SIZE, 150, javax.swing.GroupLayout.PREFERRED_SIZE))
                                        .addContainerGap()))
                                .addGroup(basicInformationPanelLayout.createSequentialGroup()
                                    .addComponent(purgeFlgCheckBox)
                                    .addContainerGap())))
                        .addGroup(basicInformationPanelLayout.createSequentialGroup()
                            .addComponent(nextSchDateLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 120, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(nextSchDateDatePicker, javax.swing.GroupLayout.PREFERRED_SIZE, 150, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addGap(135, 135, 135)))))
        );
        // Rows run top to bottom: id and date, description and status, type and user, mode and
        // purge, schedule and next dates, hour:minute and job number, action and finish dates, due
        // date, then the three 69-pixel text areas.
        basicInformationPanelLayout.setVerticalGroup(
            basicInformationPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(basicInformationPanelLayout.createSequentialGroup()
                .addGroup(basicInformationPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                    .addComponent(docIdLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(docIdTextField, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(docDateLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(docDateDatePicker, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(2, 2, 2)
                .addGroup(basicInformationPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                    .addComponent(descriptionLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(descriptionTextField, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(statusFlgLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(statusFlgTextField, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(2, 2, 2)
                .addGroup(basicInformationPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                    .addComponent(schTypeLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(schTypeComboBox, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(userIdLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(userIdTextField, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(userNameTextField, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(2, 2, 2)
                .addGroup(basicInformationPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(basicInformationPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                        .addComponent(purgeFlgCheckBox)
                        .addComponent(purgeFlgLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(basicInformationPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                        .addComponent(schModeLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(schModeComboBox, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addGap(2, 2, 2)
                .addGroup(basicInformationPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                    .addComponent(schDateLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(schDateDatePicker, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(nextSchDateLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(nextSchDateDatePicker, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(2, 2, 2)
                .addGroup(basicInformationPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                    .addComponent(jobNoTextField, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jobNoLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(schTimeLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(schHourTextField, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(schTimeLabel1, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(schMinTextField, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(0, 0, 0)
                .addGroup(basicInformationPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                    .addComponent(actionDateLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(finishDateLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(actionDateDatePicker, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(finishDateDatePicker, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(assembleSqlButton))
                .addGap(2, 2, 2)
                .addGroup(basicInformationPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel1, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(dueDateDatePicker, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(dueDateLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(2, 2, 2)
                .addGroup(basicInformationPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(qWhereScrollPane, javax.swing.GroupLayout.PREFERRED_SIZE, 69, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(qWhereLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(2, 2, 2)
                .addGroup(basicInformationPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(qOrderbyScrollPane, javax.swing.GroupLayout.PREFERRED_SIZE, 69, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(qOrderbyLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(2, 2, 2)
                .addGroup(basicInformationPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(remarkScrollPane, javax.swing.GroupLayout.PREFERRED_SIZE, 69, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(remarkLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)))
        );

        // The lower panel holds record key, timestamp, creator and last-update fields; all are
        // display only.
        logInformationPanel.setName("logInformationPanel"); // NOI18N

        createDateLabel.setFont(new java.awt.Font("SansSerif", 1, 12));
        createDateLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        createDateLabel.setText("   Create date:");
        createDateLabel.setMaximumSize(new java.awt.Dimension(120, 23));
        createDateLabel.setMinimumSize(new java.awt.Dimension(120, 23));
        createDateLabel.setName("createDateLabel"); // NOI18N
        createDateLabel.setPreferredSize(new java.awt.Dimension(120, 23));

        createDateDatePicker.setEditable(false);
        createDateDatePicker.setName("createDateDatePicker"); // NOI18N
        createDateDatePicker.setPreferredSize(new java.awt.Dimension(150, 23));
        // Creation and last-update values are bound READ_WRITE, but their widgets are
        // non-editable, so only the entity changes them.
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, componentBindingSource, org.jdesktop.beansbinding.ELProperty.create("${createDate}"), createDateDatePicker, org.jdesktop.beansbinding.BeanProperty.create("date"));
        bindingGroup.addBinding(binding);

        createUserIdLabel.setFont(new java.awt.Font("SansSerif", 1, 12));
        createUserIdLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        createUserIdLabel.setText("Creator:");
        createUserIdLabel.setMaximumSize(new java.awt.Dimension(120, 23));
        createUserIdLabel.setMinimumSize(new java.awt.Dimension(120, 23));
        createUserIdLabel.setName("createUserIdLabel"); // NOI18N
        createUserIdLabel.setPreferredSize(new java.awt.Dimension(120, 23));

        createUserIdTextField.setEditable(false);
        createUserIdTextField.setFont(new java.awt.Font("SansSerif", 0, 12));
        createUserIdTextField.setName("createUserIdTextField"); // NOI18N
        createUserIdTextField.setPreferredSize(new java.awt.Dimension(150, 23));
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, componentBindingSource, org.jdesktop.beansbinding.ELProperty.create("${createUserId}"), createUserIdTextField, org.jdesktop.beansbinding.BeanProperty.create("text"));
        bindingGroup.addBinding(binding);

        lastupdateLabel.setFont(new java.awt.Font("SansSerif", 1, 12));
        lastupdateLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        lastupdateLabel.setText("    Last update date:");
        lastupdateLabel.setMaximumSize(new java.awt.Dimension(120, 23));
        lastupdateLabel.setMinimumSize(new java.awt.Dimension(120, 23));
        lastupdateLabel.setName("lastupdateLabel"); // NOI18N
        lastupdateLabel.setPreferredSize(new java.awt.Dimension(120, 23));

        lastupdateDatePicker.setEditable(false);
        lastupdateDatePicker.setName("lastupdateDatePicker"); // NOI18N
        lastupdateDatePicker.setPreferredSize(new java.awt.Dimension(150, 23));
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, componentBindingSource, org.jdesktop.beansbinding.ELProperty.create("${lastupdate}"), lastupdateDatePicker, org.jdesktop.beansbinding.BeanProperty.create("date"));
        bindingGroup.addBinding(binding);

        lastupdateUserIdLabel.setFont(new java.awt.Font("SansSerif", 1, 12));
        lastupdateUserIdLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        lastupdateUserIdLabel.setText("Last update by:");
        lastupdateUserIdLabel.setMaximumSize(new java.awt.Dimension(120, 23));
        lastupdateUserIdLabel.setMinimumSize(new java.awt.Dimension(120, 23));
        lastupdateUserIdLabel.setName("lastupdateUserIdLabel"); // NOI18N
        lastupdateUserIdLabel.setPreferredSize(new java.awt.Dimension(120, 23));

        lastupdateUserIdTextField.setEditable(false);
        lastupdateUserIdTextField.setFont(new java.awt.Font("SansSerif", 0, 12));
        lastupdateUserIdTextField.setName("lastupdateUserIdTextField"); // NOI18N
        lastupdateUserIdTextField.setPreferredSize(new java.awt.Dimension(150, 23));
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, componentBindingSource, org.jdesktop.beansbinding.ELProperty.create("${lastupdateUserId}"), lastupdateUserIdTextField, org.jdesktop.beansbinding.BeanProperty.create("text"));
        bindingGroup.addBinding(binding);

        recKeyLabel.setFont(new java.awt.Font("SansSerif", 1, 12));
        recKeyLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        recKeyLabel.setText("Rec Key:");
        recKeyLabel.setName("recKeyLabel"); // NOI18N

        recKeyTextField.setEditable(false);
        recKeyTextField.setName("recKeyTextField"); // NOI18N
        // The record key shown here is that of the entity currently in componentBindingSource.
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, componentBindingSource, org.jdesktop.beansbinding.ELProperty.create("${recKey}"), recKeyTextField, org.jdesktop.beansbinding.BeanProperty.create("text"));
        bindingGroup.addBinding(binding);

        timeStampLabel.setFont(new java.awt.Font("SansSerif", 1, 12));
        timeStampLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        timeStampLabel.setText("Time Stamp:");
        timeStampLabel.setName("timeStampLabel"); // NOI18N

        timeStampTextField.setEditable(false);
        timeStampTextField.setName("timeStampTextField"); // NOI18N
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, componentBindingSource, org.jdesktop.beansbinding.ELProperty.create("${timeStamp}"), timeStampTextField, org.jdesktop.beansbinding.BeanProperty.create("text"));
        bindingGroup.addBinding(binding);

        // Two label and field pairs per row; the field columns stretch from 254 and 253 pixels as
        // the panel widens.
        javax.swing.GroupLayout logInformationPanelLayout = new javax.swing.GroupLayout(logInformationPanel);
        logInformationPanel.setLayout(logInformationPanelLayout);
        logInformationPanelLayout.setHorizontalGroup(
            logInformationPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(logInformationPanelLayout.createSequentialGroup()
                .addGroup(logInformationPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(createDateLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 120, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(lastupdateLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 120, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(recKeyLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 120, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(logInformationPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(lastupdateDatePicker, javax.swing.GroupLayout.DEFAULT_SIZE, 254, Short.MAX_VALUE)
                    .addComponent(recKeyTextField, javax.swing.GroupLayout.DEFAULT_SIZE, 254, Short.MAX_VALUE)
                    .addComponent(createDateDatePicker, javax.swing.GroupLayout.DEFAULT_SIZE, 254, Short.MAX_VALUE))
                .addGap(18, 18, 18)
                .addGroup(logInformationPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(createUserIdLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 120, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(lastupdateUserIdLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 120, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(timeStampLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 120, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(logInformationPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(createUserIdTextField, javax.swing.GroupLayout.DEFAULT_SIZE, 253, Short.MAX_VALUE)
                    .addComponent(lastupdateUserIdTextField, javax.swing.GroupLayout.DEFAULT_SIZE, 253, Short.MAX_VALUE)
                    .addComponent(timeStampTextField, javax.swing.GroupLayout.DEFAULT_SIZE, 253, Short.MAX_VALUE)))
        );
        logInformationPanelLayout.setVerticalGroup(
            logInformationPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(logInformationPanelLayout.createSequentialGroup()
                .addGroup(logInformationPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                    .addComponent(recKeyLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(recKeyTextField, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(timeStampLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(timeStampTextField, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(2, 2, 2)
                .addGroup(logInformationPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                    .addComponent(createDateLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(createDateDatePicker, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(createUserIdLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(createUserIdTextField, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(2, 2, 2)
                .addGroup(logInformationPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                    .addComponent(lastupdateLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(lastupdateDatePicker, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(lastupdateUserIdLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(lastupdateUserIdTextField, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)))
        );

        // Both panels fill the full width of masPanel; the 773 by 694 gaps give masPanel a minimum
        // size.
        javax.swing.GroupLayout masPanelLayout = new javax.swing.GroupLayout(masPanel);
        masPanel.setLayout(masPanelLayout);
        masPanelLayout.setHorizontalGroup(
            masPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 773, Short.MAX_VALUE)
            .addGroup(masPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, masPanelLayout.createSequentialGroup()
                    .addGap(0, 0, 0)
                    .addGroup(masPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                        .addComponent(basicInformationPanel, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(logInformationPanel, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addGap(0, 0, 0)))
        );
        // The two panels stack with a 2-pixel gap; the container gap of at least 206 pixels
        // absorbs extra height below them.
        masPanelLayout.setVerticalGroup(
            masPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 694, Short.MAX_VALUE)
            .addGroup(masPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(masPanelLayout.createSequentialGroup()
                    .addGap(0, 0, 0)
                    .addComponent(basicInformationPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addGap(2, 2, 2)
                    .addComponent(logInformationPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addContainerGap(206, Short.MAX_VALUE)))
        );

        // masPanel scrolls inside scrollPane, which is set to never scroll horizontally.
        scrollPane.setViewportView(masPanel);

        // scrollPane fills lowerPanel, with a 10-pixel gap at the bottom.
        javax.swing.GroupLayout lowerPanelLayout = new javax.swing.GroupLayout(lowerPanel);
        lowerPanel.setLayout(lowerPanelLayout);
        lowerPanelLayout.setHorizontalGroup(
            lowerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(lowerPanelLayout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addComponent(scrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 790, Short.MAX_VALUE)
                .addGap(0, 0, 0))
        );
        lowerPanelLayout.setVerticalGroup(
            lowerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(lowerPanelLayout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addComponent(scrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 587, Short.MAX_VALUE)
                .addGap(10, 10, 10))
        );

        menuBar.setName("menuBar"); // NOI18N

        // The function menu also receives the status flag, so its items can react to the
        // document's status just like the toolbar.
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, componentBindingSource, org.jdesktop.beansbinding.ELProperty.create("${statusFlg}"), functionMenu, org.jdesktop.beansbinding.BeanProperty.create("specifiedDocumentStatusFlg"));
        bindingGroup.addBinding(binding);

        // Function menu first, then the general function menu; customizeUI changes item visibility
        // in both.
        menuBar.add(functionMenu);
        menuBar.add(generalFunctionMenu);

        setJMenuBar(menuBar);

        // The toolbar sits on top at its preferred height and lowerPanel takes all remaining
        // height.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(lowerPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(headerRecordNavigationToolBar, javax.swing.GroupLayout.DEFAULT_SIZE, 790, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(headerRecordNavigationToolBar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0)
                .addComponent(lowerPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Called last, after every binding has been added. Bindings added after this point would
        // not be active until bound on their own.
        bindingGroup.bind();
    }// </editor-fold>//GEN-END:initComponents

    private void formInternalFrameClosing(javax.swing.event.InternalFrameEvent evt) {//GEN-FIRST:event_formInternalFrameClosing
        // Closing is handed to the header module; it calls exitUI, which disposes the frame. If
        // setupModules failed, the module is null here.
        onlineDocumentHeaderModule.doExit();

    }//GEN-LAST:event_formInternalFrameClosing

    /**
     * Opens the query builder and copies its where and order-by clauses into the two text areas;
     * the bindings then write them to the entity's QWhere and QOrderby.
     */
    private void doAssembleSqlButtonActionPerformed() {
        try {
            // The dialog is modal on the shell frame, so setVisible below blocks until the user
            // closes it.
            AdvancedQueryBuilderDialog advancedQueryBuilderDialog = new AdvancedQueryBuilderDialog(EpbSharedObjects.getShellFrame(), true);
            // The builder is prepared with the literal code "DDLYN" and the home charset before it
            // is shown.
            advancedQueryBuilderDialog.getAdvancedQueryBuilder().prepare("DDLYN", applicationHomeVariable.getHomeCharset());
            // Execution continues only after the modal dialog is closed.
            advancedQueryBuilderDialog.setVisible(true);
            // Closing the builder other than with OK leaves both areas as they were.
            if (advancedQueryBuilderDialog.isCancelled()) {
                return;
            }

            //  set values
            String whereClause = advancedQueryBuilderDialog.getAdvancedQueryBuilder().getWhereClause();
            // Whatever the builder returns is written to the text areas.
            String orderByClause = advancedQueryBuilderDialog.getAdvancedQueryBuilder().getOrderByClause();

            // Setting the text fires the READ_WRITE bindings, which update QWhere and QOrderby on
            // componentBindingSource.
            qWhereTextArea.setText(whereClause);
            qOrderbyTextArea.setText(orderByClause);
        } catch (Throwable t) {
            Logger.getLogger(this.getClass().getName()).log(EpbGlobalSetting.getLoggingLevel(),t.getMessage(),t);
            EpbExceptionMessenger.showExceptionMessage(t);
        }
    }

    private void assembleSqlButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_assembleSqlButtonActionPerformed
       // Delegates to the method that holds the try/catch, so a failure in the dialog is logged
       // and shown instead of escaping the event thread.
       doAssembleSqlButtonActionPerformed();
    }//GEN-LAST:event_assembleSqlButtonActionPerformed

    @Override
    public Map<String, Object> getOutputs() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    public org.jdesktop.swingx.JXDatePicker actionDateDatePicker;
    public javax.swing.JLabel actionDateLabel;
    public javax.swing.JButton assembleSqlButton;
    public javax.swing.JPanel basicInformationPanel;
    /**
     * The shared entity: all data widgets are bound to it and the header module receives it, so
     * the module's loaded or new record appears through it.
     */
    private com.bririren.pst.entity.DataprepareMas componentBindingSource;
    /**
     * The flag bean that switches the widgets registered in postInit and the toolbar's
     * availability.
     */
    private com.solrolin.epbbns.bean.BooleanBean componentEditable;
    public org.jdesktop.swingx.JXDatePicker createDateDatePicker;
    public javax.swing.JLabel createDateLabel;
    public javax.swing.JLabel createUserIdLabel;
    public javax.swing.JTextField createUserIdTextField;
    public javax.swing.JLabel descriptionLabel;
    public javax.swing.JTextField descriptionTextField;
    public org.jdesktop.swingx.JXDatePicker docDateDatePicker;
    public javax.swing.JLabel docDateLabel;
    public javax.swing.JLabel docIdLabel;
    public javax.swing.JTextField docIdTextField;
    public org.jdesktop.swingx.JXDatePicker dueDateDatePicker;
    public javax.swing.JLabel dueDateLabel;
    public org.jdesktop.swingx.JXDatePicker finishDateDatePicker;
    public javax.swing.JLabel finishDateLabel;
    public com.solrolin.epbtls.internal.FunctionMenu functionMenu;
    public com.solrolin.epbtls.internal.GeneralFunctionMenu generalFunctionMenu;
    public com.solrolin.epbrnt.ui.HeaderRecordNavigationToolBar headerRecordNavigationToolBar;
    public javax.swing.JLabel jLabel1;
    public javax.swing.JLabel jobNoLabel;
    public javax.swing.JTextField jobNoTextField;
    public org.jdesktop.swingx.JXDatePicker lastupdateDatePicker;
    public javax.swing.JLabel lastupdateLabel;
    public javax.swing.JLabel lastupdateUserIdLabel;
    public javax.swing.JTextField lastupdateUserIdTextField;
    public javax.swing.JPanel logInformationPanel;
    public javax.swing.JPanel lowerPanel;
    public javax.swing.JPanel masPanel;
    public javax.swing.JMenuBar menuBar;
    public org.jdesktop.swingx.JXDatePicker nextSchDateDatePicker;
    public javax.swing.JLabel nextSchDateLabel;
    public javax.swing.JCheckBox purgeFlgCheckBox;
    public javax.swing.JLabel purgeFlgLabel;
    public javax.swing.JLabel qOrderbyLabel;
    public javax.swing.JScrollPane qOrderbyScrollPane;
    public javax.swing.JTextArea qOrderbyTextArea;
    public javax.swing.JLabel qWhereLabel;
    public javax.swing.JScrollPane qWhereScrollPane;
    /**
     * Filled by typing or by the query builder; its text is bound to the entity's QWhere.
     */
    public javax.swing.JTextArea qWhereTextArea;
    public javax.swing.JLabel recKeyLabel;
    public javax.swing.JTextField recKeyTextField;
    public javax.swing.JLabel remarkLabel;
    public javax.swing.JScrollPane remarkScrollPane;
    public javax.swing.JTextArea remarkTextArea;
    public org.jdesktop.swingx.JXDatePicker schDateDatePicker;
    public javax.swing.JLabel schDateLabel;
    /**
     * Besides holding the hour, this field supplies the background color for the where, order-by
     * and remark areas.
     */
    public javax.swing.JTextField schHourTextField;
    public javax.swing.JTextField schMinTextField;
    public com.solrolin.epbsct.ui.GeneralSystemConstantComboBox schModeComboBox;
    public javax.swing.JLabel schModeLabel;
    public javax.swing.JLabel schTimeLabel;
    public javax.swing.JLabel schTimeLabel1;
    public com.solrolin.epbsct.ui.GeneralSystemConstantComboBox schTypeComboBox;
    public javax.swing.JLabel schTypeLabel;
    public javax.swing.JScrollPane scrollPane;
    public javax.swing.JLabel statusFlgLabel;
    public javax.swing.JTextField statusFlgTextField;
    public javax.swing.JLabel timeStampLabel;
    public javax.swing.JTextField timeStampTextField;
    public javax.swing.JLabel userIdLabel;
    public javax.swing.JTextField userIdTextField;
    public javax.swing.JTextField userNameTextField;
    /**
     * Created at the start of initComponents and bound at its end; it is later passed to the
     * header module and to the script-generation function.
     */
    private org.jdesktop.beansbinding.BindingGroup bindingGroup;
    // End of variables declaration//GEN-END:variables

}
