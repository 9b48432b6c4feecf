package com.bririren.framework;

import com.bririren.persistence.DatabaseBufferingThread;
import com.bririren.persistence.EntityMapper;
import com.bririren.persistence.LocalPersistence;

import java.awt.BorderLayout;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JComponent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The view of a master or an enquiry: the search form above the rows of the root block, and the
 * rows of each sub-block, which follow the selected row of their parent block, in tabs below.
 */
public class CompoundView extends View {

    private static final Log LOG = LogFactory.getLog(CompoundView.class);
    private static final String CONFIG_SEARCH_STYLE = "searchStyle";
    private static final java.util.concurrent.atomic.AtomicLong TEMPORARY_REC_KEYS = new java.util.concurrent.atomic.AtomicLong();
    private final Compound compound;
    private final boolean master;
    private final Properties config;
    private final CriteriaPanel criteriaPanel;
    private final Map<Block, BlockPanel> blockPanels = new LinkedHashMap<>();
    private final List<Block> subBlocks = new ArrayList<>();
    private final Map<Block, Object> selectedRows = new HashMap<>();
    private final List<CriteriaReformer> criteriaReformers = new ArrayList<>();
    private final Map<Block, List<BlockAction>> selectionSensitiveActions = new HashMap<>();
    private boolean genericMode;

    CompoundView(Compound compound, Properties config, boolean master) {
        this.compound = compound;
        this.master = master;
        this.config = config == null ? new Properties() : config;
        Block rootBlock = compound.getRootBlock();
        rootBlock.setValueContexts(compound.getValueContexts());
        collectSubBlocks(rootBlock);
        this.criteriaPanel = new CriteriaPanel(this, rootBlock.getTemplateClass());
        BlockPanel rootPanel = createBlockPanel(rootBlock);
        setLayout(new BorderLayout());
        add(criteriaPanel, BorderLayout.NORTH);
        add(rootPanel, BorderLayout.CENTER);
        try {
            setSearchStyle(Integer.parseInt(this.config.getProperty(CONFIG_SEARCH_STYLE, "1")));
        } catch (NumberFormatException ex) {
            setSearchStyle(1);
        }
    }

    private void collectSubBlocks(Block block) {
        for (Block subBlock : block.getSubBlocks()) {
            subBlocks.add(subBlock);
            collectSubBlocks(subBlock);
        }
    }

    private BlockPanel createBlockPanel(Block block) {
        List<BlockPanel> subPanels = new ArrayList<>();
        for (Block subBlock : block.getSubBlocks()) {
            subPanels.add(createBlockPanel(subBlock));
        }
        BlockPanel blockPanel = new BlockPanel(this, block, subPanels);
        blockPanels.put(block, blockPanel);
        return blockPanel;
    }

    public boolean isMaster() {
        return master;
    }

    public Block getRootBlock() {
        return compound.getRootBlock();
    }

    /**
     * The block of an index: -1 is the root, 0 and up the sub-blocks in the order they were
     * added.
     */
    public Block getBlock(int blockIndex) {
        return blockIndex < 0 ? compound.getRootBlock() : subBlocks.get(blockIndex);
    }

    public SecurityControl getSecurityControl() {
        return compound.getSecurityControl();
    }

    Properties getConfig() {
        return config;
    }

    BlockPanel getBlockPanel(Block block) {
        return blockPanels.get(block);
    }

    /**
     * The contexts a block's helpers see: those of the master or enquiry, the search state, and
     * the selected row of each block above it, named by that block's template class.
     */
    public ValueContext[] getValueContexts(Block block) {
        List<ValueContext> valueContexts = new ArrayList<>();
        for (ValueContext valueContext : compound.getValueContexts()) {
            valueContexts.add(valueContext);
        }
        valueContexts.add(new NamedValueContext(compound.getContextName(), valueId -> {
            if ("genericMode".equals(valueId)) {
                return genericMode;
            } else if ("searchingBlock".equals(valueId)) {
                return compound.getRootBlock();
            }
            return null;
        }));
        List<ValueContext> rowContexts = new ArrayList<>();
        for (Block parent = block.getParentBlock(); parent != null; parent = parent.getParentBlock()) {
            final Object row = selectedRows.get(parent);
            if (row != null) {
                rowContexts.add(0, rowContext(parent, row));
            }
        }
        valueContexts.addAll(rowContexts);
        return valueContexts.toArray(new ValueContext[0]);
    }

    /**
     * The values of a row of the block, named after the block's entity class.
     */
    private static ValueContext rowContext(Block block, Object row) {
        return new NamedValueContext(block.getTemplateClass().getName(), valueId -> EntityMapper.getValue(row, valueId));
    }

    /**
     * Searches the root block with the criteria of the search form.
     */
    public void search() {
        CriteriaItem[] criteriaItems = criteriaPanel.getCriteriaItems(true).toArray(new CriteriaItem[0]);
        genericMode = criteriaPanel.isGenericMode();
        for (CriteriaReformer criteriaReformer : criteriaReformers) {
            criteriaItems = criteriaReformer.reform(criteriaItems);
        }
        load(compound.getRootBlock(), criteriaItems);
    }

    /**
     * Searches the root block on the rec key alone, leaving the search form aside, and selects
     * the row found so that its sub-blocks show.
     */
    public void showRow(Object recKey) {
        CriteriaItem criteriaItem = new CriteriaItem("recKey", java.math.BigDecimal.class);
        criteriaItem.setKeyWord("=");
        criteriaItem.setValue(recKey);
        load(compound.getRootBlock(), new CriteriaItem[]{criteriaItem});
        if (!getRows(compound.getRootBlock()).isEmpty()) {
            selectRow(compound.getRootBlock(), 0);
        }
    }

    private void load(Block block, CriteriaItem[] criteriaItems) {
        List<Object> rows;
        try {
            rows = DatabaseBufferingThread.create(block).query(getValueContexts(block), criteriaItems, new OrderItem[0]);
        } catch (RuntimeException ex) {
            LOG.error("error loading " + block.getTemplateClass().getName(), ex);
            ErrorView.showErrorDialog("Error", ex.getMessage(), ex);
            rows = new ArrayList<>();
        }
        blockPanels.get(block).setRows(rows);
    }

    /**
     * Called when the selection of a block changes: its sub-blocks load the rows of the selected
     * row, or empty when none is selected.
     */
    void rowSelected(Block block, Object row) {
        if (row == null) {
            selectedRows.remove(block);
        } else {
            selectedRows.put(block, row);
        }
        for (Block subBlock : block.getSubBlocks()) {
            if (row == null) {
                blockPanels.get(subBlock).setRows(new ArrayList<>());
            } else {
                load(subBlock, getSubBlockCriteriaItems(row));
            }
        }
    }

    /**
     * The criteria a sub-block loads the rows of a parent row by: each of its values.
     */
    private static CriteriaItem[] getSubBlockCriteriaItems(Object row) {
        List<CriteriaItem> criteriaItems = new ArrayList<>();
        for (Map.Entry<String, Object> entry : EntityMapper.describe(row).entrySet()) {
            if (entry.getValue() != null) {
                CriteriaItem criteriaItem = new CriteriaItem(entry.getKey(), entry.getValue().getClass());
                criteriaItem.setKeyWord("=");
                criteriaItem.setValue(entry.getValue());
                criteriaItems.add(criteriaItem);
            }
        }
        return criteriaItems.toArray(new CriteriaItem[0]);
    }

    /**
     * Loads the sub-blocks of the block again for its selected row, after their rows changed
     * elsewhere.
     */
    public void reloadSubBlocks(Block block) {
        rowSelected(block, selectedRows.get(block));
    }

    /**
     * Shows the form in which the row of the block is entered; OK stores it.
     */
    public void showRowForm(Block block, Object row) {
        RowForm.showRowForm(this, block, row);
    }

    void addSelectionSensitiveAction(Block block, BlockAction action) {
        selectionSensitiveActions.computeIfAbsent(block, key -> new ArrayList<>()).add(action);
    }

    void selectionChanged(Block block, List<Object> selectedRows) {
        for (BlockAction action : selectionSensitiveActions.getOrDefault(block, new ArrayList<>())) {
            action.selectionChanged(selectedRows);
        }
    }

    public List<Object> getRows(Block block) {
        return blockPanels.get(block).getRows();
    }

    public List<Object> getSelectedRows(Block block) {
        return blockPanels.get(block).getSelectedRows();
    }

    public void selectRow(Block block, int rowIndex) {
        blockPanels.get(block).selectRow(rowIndex);
    }

    /**
     * A key no stored row has: a new row keeps it, as a number below zero, until it is stored.
     */
    private static Object nextTemporaryRecKey() {
        return -TEMPORARY_REC_KEYS.incrementAndGet();
    }

    /**
     * A new row of the block with its defaults applied.
     */
    public Object createRow(Block block) {
        return createRow(block, getValueContexts(block));
    }

    private Object createRow(Block block, ValueContext[] valueContexts) {
        Object row;
        try {
            row = block.getTemplateClass().newInstance();
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
        EntityMapper.setValue(row, "recKey", nextTemporaryRecKey());
        DefaultsApplier defaultsApplier = block.getDefaultsApplier();
        if (defaultsApplier != null) {
            defaultsApplier.initialize(valueContexts);
            try {
                defaultsApplier.applyDefaults(row, valueContexts);
            } finally {
                defaultsApplier.cleanup();
            }
        }
        return row;
    }

    /**
     * Inserts a new row and a row with the defaults of each sub-block created with its parent;
     * those defaults see the new row as the parent's selected row.
     */
    private void insertWithCreatedSubRows(Connection connection, Block block, Object row) throws java.sql.SQLException {
        EntityMapper.insert(connection, row);
        for (Block subBlock : block.getSubBlocks()) {
            if (subBlock.isCreatedWithParent()) {
                List<ValueContext> valueContexts = new ArrayList<>(java.util.Arrays.asList(getValueContexts(block)));
                valueContexts.add(rowContext(block, row));
                Object subRow = createRow(subBlock, valueContexts.toArray(new ValueContext[0]));
                EntityMapper.setValue(subRow, "recKey", LocalPersistence.nextRecKey(connection));
                EntityMapper.insert(connection, subRow);
            }
        }
    }

    /**
     * A copy of the row to be stored as a new one: with a temporary key, and reset by the block's
     * duplicate resetter.
     */
    public Object duplicateRow(Block block, Object row) {
        Object copy = EntityMapper.copy(row);
        EntityMapper.setValue(copy, "recKey", nextTemporaryRecKey());
        DuplicateResetter duplicateResetter = block.getDuplicateResetter();
        if (duplicateResetter != null) {
            ValueContext[] valueContexts = getValueContexts(block);
            duplicateResetter.initialize(valueContexts);
            try {
                duplicateResetter.resetDuplicate(copy, valueContexts);
            } finally {
                duplicateResetter.cleanup();
            }
        }
        return copy;
    }

    /**
     * Runs the automators whose source is the field on the row.
     */
    public void automate(Block block, Object row, String fieldName) {
        ValueContext[] valueContexts = getValueContexts(block);
        for (Automator automator : block.getAutomators()) {
            if (fieldName.equals(automator.getSourceFieldName())) {
                automator.initialize(valueContexts);
                try {
                    automator.action(row, valueContexts);
                } finally {
                    automator.cleanup();
                }
            }
        }
    }

    /**
     * The findings of the block's validators that refuse the row: any level but 0.
     */
    public List<Validation> validateRow(Block block, Object row) {
        List<Validation> refusals = new ArrayList<>();
        ValueContext[] valueContexts = getValueContexts(block);
        List<Validator> validators = block.getValidators();
        validators.sort((a, b) -> Integer.compare(b.getPriority(), a.getPriority()));
        for (Validator validator : validators) {
            validator.initialize(valueContexts);
            try {
                Validation validation = validator.validate(row, valueContexts);
                if (validation != null && validation.getResultLevel() != 0) {
                    refusals.add(validation);
                    if (validator.suspendOthersWhenFail()) {
                        break;
                    }
                }
            } finally {
                validator.cleanup();
            }
        }
        return refusals;
    }

    /**
     * Validates the row and stores it: a row without a key, or with a temporary one, is inserted
     * with a new one, that key as its docId when it has none, and the create stamps; any other is
     * updated. Either gets the update stamps of the home's user. The block shows the stored row.
     *
     * @return the refusals; empty when the row was stored
     */
    public List<Validation> storeRow(Block block, Object row) {
        List<Validation> refusals = validateRow(block, row);
        if (!refusals.isEmpty()) {
            return refusals;
        }
        Object recKey = EntityMapper.getValue(row, "recKey");
        boolean isNew = recKey == null || new java.math.BigDecimal(recKey.toString()).signum() <= 0;
        Object docId = EntityMapper.getValue(row, "docId");
        ApplicationHome applicationHome = ValueContextUtility.findApplicationHome(compound.getValueContexts());
        String userId = applicationHome == null ? null : applicationHome.getUserId();
        Connection connection = null;
        try {
            connection = LocalPersistence.getNewConnection();
            connection.setAutoCommit(false);
            java.util.Date now = new java.util.Date();
            EntityMapper.setValue(row, "lastupdate", now);
            EntityMapper.setValue(row, "lastupdateUserId", userId);
            EntityMapper.setValue(row, "lastUpdate", now);
            EntityMapper.setValue(row, "lastUpdateUserId", userId);
            if (isNew) {
                java.math.BigDecimal newRecKey = LocalPersistence.nextRecKey(connection);
                EntityMapper.setValue(row, "recKey", newRecKey);
                if (docId == null || docId.toString().trim().isEmpty()) {
                    EntityMapper.setValue(row, "docId", newRecKey.toPlainString());
                }
                EntityMapper.setValue(row, "createDate", now);
                EntityMapper.setValue(row, "createUserId", userId);
                EntityMapper.setValue(row, "creatorUserId", userId);
                insertWithCreatedSubRows(connection, block, row);
            } else {
                EntityMapper.update(connection, row);
            }
            connection.commit();
        } catch (Exception ex) {
            LOG.error("error storing", ex);
            LocalPersistence.rollbackConnection(connection);
            if (isNew) {
                EntityMapper.setValue(row, "recKey", recKey);
                EntityMapper.setValue(row, "docId", docId);
            }
            Validation validation = new Validation();
            validation.setResultLevel(Integer.MIN_VALUE);
            validation.setResultDescription(ex.getMessage());
            refusals.add(validation);
            return refusals;
        } finally {
            LocalPersistence.closeConnection(connection);
        }
        blockPanels.get(block).putRow(row);
        return refusals;
    }


    /**
     * Deletes the row unless the security control forbids it, and with it, in the same
     * transaction, the rows its sub-blocks load for it, theirs in turn.
     *
     * @return whether it was deleted
     */
    public boolean removeRow(Block block, Object row) {
        SecurityControl securityControl = getSecurityControl();
        if (securityControl != null && !securityControl.isRemoveRowAllowed(block, row)) {
            return false;
        }
        Connection connection = null;
        try {
            connection = LocalPersistence.getNewConnection();
            connection.setAutoCommit(false);
            deleteWithSubBlockRows(connection, block, row);
            connection.commit();
        } catch (Exception ex) {
            LOG.error("error removing", ex);
            LocalPersistence.rollbackConnection(connection);
            return false;
        } finally {
            LocalPersistence.closeConnection(connection);
        }
        blockPanels.get(block).removeRow(row);
        return true;
    }

    private void deleteWithSubBlockRows(Connection connection, Block block, Object row) throws java.sql.SQLException {
        for (Block subBlock : block.getSubBlocks()) {
            for (Object subRow : DatabaseBufferingThread.create(subBlock).query(getValueContexts(subBlock), getSubBlockCriteriaItems(row), new OrderItem[0])) {
                deleteWithSubBlockRows(connection, subBlock, subRow);
            }
        }
        EntityMapper.delete(connection, row);
    }

    /**
     * Shows the updated copy of a row in its place.
     */
    public void replaceRow(Block block, Object row, Object updatedRow) {
        blockPanels.get(block).replaceRow(row, updatedRow);
        if (selectedRows.get(block) == row) {
            selectedRows.put(block, updatedRow);
        }
    }

    /**
     * Whether the field of the row may be changed: neither registered as read-only nor forbidden
     * by the security control.
     */
    public boolean isFieldEditable(Block block, Object row, String fieldName) {
        SecurityControl securityControl = getSecurityControl();
        return !block.isReadOnlyFieldName(fieldName)
                && (securityControl == null || securityControl.isUpdateFieldAllowed(block, row, fieldName));
    }

    public boolean isFieldVisible(Block block, String fieldName) {
        SecurityControl securityControl = getSecurityControl();
        return securityControl == null || securityControl.isViewFieldAllowed(block, fieldName);
    }

    void installComponent(Block block, Object component, boolean separator) {
        blockPanels.get(block).installComponent(component, separator);
    }

    void installMenuItem(Block block, Action[] actions) {
        blockPanels.get(block).installMenuItem(actions);
    }

    void setDoubleClickTriggeredAction(Block block, Action action) {
        blockPanels.get(block).setDoubleClickTriggeredAction(action);
    }

    void setMultiSelectionVisible(Block block, boolean visible) {
        blockPanels.get(block).setMultiSelection(visible);
    }

    void setStandardModificationEnabled(Block block, boolean enabled) {
        blockPanels.get(block).setStandardModificationEnabled(enabled);
    }

    void installCriteriaComponent(JComponent component) {
        criteriaPanel.installComponent(component);
    }

    void installCriteriaReformer(CriteriaReformer criteriaReformer) {
        criteriaReformers.add(criteriaReformer);
    }

    void setPreloadedCriteriaItems(Collection<CriteriaItem> criteriaItems) {
        criteriaPanel.setCriteriaItems(criteriaItems);
    }

    Set<CriteriaItem> getCurrentCriteriaItems() {
        return new LinkedHashSet<>(criteriaPanel.getCriteriaItems(false));
    }

    void setSearchStyle(int searchStyle) {
        criteriaPanel.setSearchStyle(searchStyle);
        config.setProperty(CONFIG_SEARCH_STYLE, String.valueOf(searchStyle));
    }

    void setSwitchingSearchStyleVisible(boolean visible) {
        criteriaPanel.setSwitchingSearchStyleVisible(visible);
    }

    @Override
    public void cleanup() {
        ConfigUtility.storeAppConfig(config);
        for (Block block : blockPanels.keySet()) {
            if (block.getIndicationSwitch() != null) {
                block.getIndicationSwitch().cleanup();
            }
        }
        if (getSecurityControl() != null) {
            getSecurityControl().cleanup();
        }
        selectedRows.clear();
    }
}
