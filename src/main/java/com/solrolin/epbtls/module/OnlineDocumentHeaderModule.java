package com.solrolin.epbtls.module;

import com.bririren.persistence.EntityMapper;
import com.bririren.persistence.LocalPersistence;
import com.solrolin.epbbns.bean.ApplicationHomeVariable;
import com.solrolin.epbbns.bean.BooleanBean;
import com.solrolin.epbbns.util.EpbBeansUtility;
import com.solrolin.epbmsg.EpbExceptionMessenger;
import com.solrolin.epbmsg.EpbSimpleMessenger;
import com.solrolin.epbrnt.ui.HeaderRecordNavigationToolBar;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdesktop.beansbinding.BindingGroup;

/**
 * Runs one document of a form: the header entity the form's fields are bound to is filled with a
 * new document or with a stored one, edited, saved to the entity's table and stepped through the
 * list of documents the form was opened with. The state machine: a new document is edited at
 * once; saving or cancelling ends editing (VIEWING); Edit starts it again for a stored active
 * document.
 */
public abstract class OnlineDocumentHeaderModule {

    /**
     * The states of the document form.
     */
    public enum State {

        /** The document is shown read-only. */
        VIEWING,
        /** The document is being edited. */
        EDITING
    }

    private static final Log LOG = LogFactory.getLog(OnlineDocumentHeaderModule.class);
    private static final String PROPERTY_STATE = "state";
    private final HeaderRecordNavigationToolBar headerRecordNavigationToolBar;
    private final OnlineCascadingModule[] onlineCascadingModules;
    private final Object bindingSourceEntity;
    private final BooleanBean componentEditable;
    private final BindingGroup bindingGroup;
    private final ApplicationHomeVariable applicationHomeVariable;
    private final List<BigDecimal> recKeyList = new ArrayList<BigDecimal>();
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    private State state = State.VIEWING;
    /** The rec key of the stored document last shown, or null. */
    private BigDecimal currentRecKey;
    /** True while the bound entity holds a document that is not stored yet. */
    private boolean newDocument;
    /** The values of the bound entity when editing began. */
    private Map<String, Object> editingStartValues;

    public OnlineDocumentHeaderModule(HeaderRecordNavigationToolBar headerRecordNavigationToolBar, OnlineCascadingModule[] onlineCascadingModules,
            Object bindingSourceEntity, BooleanBean componentEditable, BindingGroup bindingGroup, ApplicationHomeVariable applicationHomeVariable) {
        this.headerRecordNavigationToolBar = headerRecordNavigationToolBar;
        this.onlineCascadingModules = onlineCascadingModules;
        this.bindingSourceEntity = bindingSourceEntity;
        this.componentEditable = componentEditable;
        this.bindingGroup = bindingGroup;
        this.applicationHomeVariable = applicationHomeVariable;
        headerRecordNavigationToolBar.getNewButton().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                doNew();
            }
        });
        headerRecordNavigationToolBar.getEditButton().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                doEdit();
            }
        });
        headerRecordNavigationToolBar.getSaveButton().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                doSave();
            }
        });
        headerRecordNavigationToolBar.getCancelButton().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                doCancel();
            }
        });
        headerRecordNavigationToolBar.getGotoFirstButton().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                doGoto(0);
            }
        });
        headerRecordNavigationToolBar.getGotoPreviousButton().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                doGoto(recKeyList.indexOf(currentRecKey) - 1);
            }
        });
        headerRecordNavigationToolBar.getGotoNextButton().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                doGoto(recKeyList.indexOf(currentRecKey) + 1);
            }
        });
        headerRecordNavigationToolBar.getGotoLastButton().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                doGoto(recKeyList.size() - 1);
            }
        });
    }

    /**
     * A new document, filled with its starting values.
     */
    public abstract Object getFactualNewEntityInstance();

    /**
     * Closes the form; called by doExit.
     */
    public void exitUI() {
    }

    /**
     * Enters a state: the registered fields become editable only while editing, and the tool bar
     * offers what the state allows.
     */
    public void rollStateMachine(State docState) {
        State oldState = state;
        state = docState;
        componentEditable.setEditable(State.EDITING.equals(docState));
        headerRecordNavigationToolBar.setNavigation(!newDocument && currentRecKey != null, newDocument ? -1 : recKeyList.indexOf(currentRecKey),
                recKeyList.size());
        changeSupport.firePropertyChange(PROPERTY_STATE, oldState, docState);
    }

    /**
     * The documents the tool bar steps through; null keys are left out.
     */
    public void fillRecKeyList(List<BigDecimal> recKeys) {
        recKeyList.clear();
        for (BigDecimal recKey : recKeys) {
            if (recKey != null && !recKeyList.contains(recKey)) {
                recKeyList.add(recKey);
            }
        }
    }

    /**
     * Starts a new document and edits it.
     */
    public void doNew() {
        EpbBeansUtility.copyContent(getFactualNewEntityInstance(), bindingSourceEntity);
        newDocument = true;
        editingStartValues = EntityMapper.describe(bindingSourceEntity);
        rollStateMachine(State.EDITING);
    }

    /**
     * Loads the stored document of the rec key into the bound entity.
     *
     * @return false when there is no such document
     */
    public boolean checkAndSynch(String recKey) {
        Object storedEntity = loadStoredEntity(new BigDecimal(recKey));
        if (storedEntity == null) {
            return false;
        }
        EpbBeansUtility.copyContent(storedEntity, bindingSourceEntity);
        currentRecKey = (BigDecimal) EntityMapper.getValue(storedEntity, "recKey");
        newDocument = false;
        if (!recKeyList.contains(currentRecKey)) {
            recKeyList.add(currentRecKey);
        }
        return true;
    }

    /**
     * Edits the shown document: a stored one is read again first, and only an active one may be
     * edited.
     */
    public void doEdit() {
        if (!newDocument) {
            if (currentRecKey == null || !checkAndSynch(currentRecKey.toPlainString())) {
                return;
            }
            Object statusFlg = EntityMapper.getProperty(bindingSourceEntity.getClass(), "statusFlg") == null ? null
                    : EntityMapper.getValue(bindingSourceEntity, "statusFlg");
            if (statusFlg != null && !"A".equals(statusFlg.toString())) {
                EpbSimpleMessenger.showSimpleMessage("Only an active document can be edited", "Edit");
                rollStateMachine(State.VIEWING);
                return;
            }
        }
        editingStartValues = EntityMapper.describe(bindingSourceEntity);
        rollStateMachine(State.EDITING);
    }

    public void doView() {
        rollStateMachine(State.VIEWING);
    }

    /**
     * Stores the edited document in one transaction. A document whose required columns (NOT NULL
     * without a default) are empty is refused. A new document gets its REC_KEY from EP_REC_KEY_SEQ
     * and, when it has none, that key as its DOC_ID; the create and update stamps are set.
     *
     * @return true when stored
     */
    public boolean doSave() {
        if (!State.EDITING.equals(state)) {
            return false;
        }
        Connection connection = null;
        try {
            connection = LocalPersistence.getNewConnection();
            connection.setAutoCommit(false);
            Date now = new Date();
            if (newDocument) {
                Object previousRecKey = getIfPresent("recKey");
                BigDecimal recKey = LocalPersistence.nextRecKey(connection);
                setIfPresent("recKey", recKey);
                Object docId = getIfPresent("docId");
                if (docId == null || docId.toString().trim().length() == 0
                        || (previousRecKey instanceof BigDecimal && ((BigDecimal) previousRecKey).toPlainString().equals(docId.toString()))) {
                    setIfPresent("docId", recKey.toPlainString());
                }
                setIfPresent("createDate", now);
                setIfPresent("createUserId", applicationHomeVariable.getHomeUserId());
            }
            setIfPresent("lastupdate", now);
            setIfPresent("lastupdateUserId", applicationHomeVariable.getHomeUserId());
            List<String> missingColumns = getMissingRequiredColumns(connection);
            if (!missingColumns.isEmpty()) {
                EpbSimpleMessenger.showSimpleMessage("Please fill in " + String.join(", ", missingColumns), "Save");
                return false;
            }
            EntityMapper.merge(connection, bindingSourceEntity);
            connection.commit();
        } catch (Throwable throwable) {
            LOG.error("error saving", throwable);
            LocalPersistence.rollbackConnection(connection);
            EpbExceptionMessenger.showExceptionMessage(throwable);
            return false;
        } finally {
            LocalPersistence.closeConnection(connection);
        }
        BigDecimal recKey = (BigDecimal) EntityMapper.getValue(bindingSourceEntity, "recKey");
        checkAndSynch(recKey.toPlainString());
        rollStateMachine(State.VIEWING);
        return true;
    }

    /**
     * Ends editing without storing: a stored document is read again; a new one gives way to the
     * stored document shown before it, or to an empty form.
     */
    public void doCancel() {
        if (!State.EDITING.equals(state)) {
            return;
        }
        if (currentRecKey == null || !checkAndSynch(currentRecKey.toPlainString())) {
            try {
                EpbBeansUtility.copyContent(bindingSourceEntity.getClass().newInstance(), bindingSourceEntity);
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
            newDocument = false;
            currentRecKey = null;
        }
        rollStateMachine(State.VIEWING);
    }

    /**
     * Closes the form, after asking whether to drop the changes of a document being edited.
     */
    public void doExit() {
        if (isModified()) {
            int decision = EpbSimpleMessenger.showSimpleConfirmation(null, "Discard the changes of this document?", "Exit", JOptionPane.YES_NO_OPTION);
            if (decision != JOptionPane.YES_OPTION) {
                return;
            }
        }
        exitUI();
    }

    /**
     * True while editing values other than those the editing began with.
     */
    public boolean isModified() {
        return State.EDITING.equals(state) && editingStartValues != null && !editingStartValues.equals(EntityMapper.describe(bindingSourceEntity));
    }

    /**
     * Shows the stored document at the index of the list.
     */
    private void doGoto(int index) {
        if (State.EDITING.equals(state) || index < 0 || index >= recKeyList.size()) {
            return;
        }
        if (checkAndSynch(recKeyList.get(index).toPlainString())) {
            doView();
        }
    }

    /**
     * Gives the shown stored document a new status and stores it.
     *
     * @return true when stored
     */
    public boolean doChangeStatus(Character statusFlg) {
        if (State.EDITING.equals(state) || newDocument || currentRecKey == null) {
            return false;
        }
        Object storedEntity = loadStoredEntity(currentRecKey);
        if (storedEntity == null) {
            return false;
        }
        EntityMapper.setValue(storedEntity, "statusFlg", statusFlg);
        EntityMapper.setValue(storedEntity, "lastupdate", new Date());
        EntityMapper.setValue(storedEntity, "lastupdateUserId", applicationHomeVariable.getHomeUserId());
        if (!store(storedEntity, false)) {
            return false;
        }
        checkAndSynch(currentRecKey.toPlainString());
        rollStateMachine(State.VIEWING);
        return true;
    }

    /**
     * Deletes the shown stored document; the next one of the list is shown, or a new document
     * started when none is left.
     *
     * @return true when deleted
     */
    public boolean doPurge() {
        if (State.EDITING.equals(state) || newDocument || currentRecKey == null) {
            return false;
        }
        Object storedEntity = loadStoredEntity(currentRecKey);
        if (storedEntity == null || !store(storedEntity, true)) {
            return false;
        }
        int index = recKeyList.indexOf(currentRecKey);
        recKeyList.remove(currentRecKey);
        currentRecKey = null;
        if (recKeyList.isEmpty()) {
            doNew();
        } else {
            doGoto(Math.min(index, recKeyList.size() - 1));
        }
        return true;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    private boolean store(Object entity, boolean delete) {
        Connection connection = null;
        try {
            connection = LocalPersistence.getNewConnection();
            connection.setAutoCommit(false);
            if (delete) {
                EntityMapper.delete(connection, entity);
            } else {
                EntityMapper.update(connection, entity);
            }
            connection.commit();
            return true;
        } catch (Throwable throwable) {
            LOG.error("error storing", throwable);
            LocalPersistence.rollbackConnection(connection);
            EpbExceptionMessenger.showExceptionMessage(throwable);
            return false;
        } finally {
            LocalPersistence.closeConnection(connection);
        }
    }

    private Object loadStoredEntity(BigDecimal recKey) {
        Class<?> entityClass = bindingSourceEntity.getClass();
        List<Object> entities = LocalPersistence.getResultList(entityClass,
                "SELECT * FROM " + EntityMapper.getTableName(entityClass) + " WHERE REC_KEY = ?", recKey);
        return entities.isEmpty() ? null : entities.get(0);
    }


    /**
     * The NOT NULL columns without a default whose property is empty; REC_KEY and DOC_ID are given
     * on save.
     */
    private List<String> getMissingRequiredColumns(Connection connection) throws Exception {
        List<String> missingColumns = new ArrayList<String>();
        try (PreparedStatement statement = connection.prepareStatement("SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS "
                + "WHERE TABLE_NAME = ? AND IS_NULLABLE = 'NO' AND COLUMN_DEFAULT IS NULL ORDER BY ORDINAL_POSITION")) {
            statement.setString(1, EntityMapper.getTableName(bindingSourceEntity.getClass()));
            try (ResultSet resultSet = statement.executeQuery()) {
                while (resultSet.next()) {
                    String column = resultSet.getString(1);
                    if ("REC_KEY".equals(column) || "DOC_ID".equals(column) || !EntityMapper.getProperties(bindingSourceEntity.getClass()).containsKey(column)) {
                        continue;
                    }
                    Object value = EntityMapper.getProperties(bindingSourceEntity.getClass()).get(column).getReadMethod().invoke(bindingSourceEntity);
                    if (value == null || value.toString().trim().length() == 0) {
                        missingColumns.add(column);
                    }
                }
            }
        }
        return missingColumns;
    }

    private Object getIfPresent(String propertyName) {
        return EntityMapper.getValue(bindingSourceEntity, propertyName);
    }

    private void setIfPresent(String propertyName, Object value) {
        EntityMapper.setValue(bindingSourceEntity, propertyName, value);
    }
}
