/*
 * Describes one kind of row: its bean class, the DatabaseBufferingThread class that loads it, and
 * the per-field rules and helpers that views consult. These include validators, automators,
 * calculators, lists of values, renderers, editors, read-only fields and hints. Blocks form a tree
 * through addSubBlock, which also sets the child's parent link. setValueContexts pushes the same
 * contexts down the whole tree. The getters for collections return copies, so the registrations
 * change only through the add, register and set methods.
 */
package com.bririren.framework;

import com.bririren.persistence.DatabaseBufferingThread;
import com.bririren.persistence.lov.LOVBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A block of rows of one bean class, loaded by its DatabaseBufferingThread class, with the rules
 * and helpers of its fields. Sub-blocks hold the rows that belong to the selected row.
 */
public class Block {

    private final Class<?> templateClass;
    private final Class<? extends DatabaseBufferingThread> databaseBufferingThreadClass;
    /**
     * Children in the order they were added; each child's parentBlock points back here.
     */
    private final List<Block> subBlocks = new ArrayList<>();
    private final List<TransformSupport> transformSupports = new ArrayList<>();
    private final List<Validator> validators = new ArrayList<>();
    private final List<Automator> automators = new ArrayList<>();
    private final List<Calculator> calculators = new ArrayList<>();
    /**
     * One list-of-values bean per field name; registering the same field again replaces the
     * earlier bean. The renderer and editor maps below behave the same way.
     */
    private final Map<String, LOVBean> lovBeans = new HashMap<>();
    private final Set<String> readOnlyFieldNames = new HashSet<>();
    /**
     * Insertion order is kept, so groups come in the order registered. A repeated group id keeps
     * its first position but takes the new title.
     */
    private final Map<String, String> formGroups = new LinkedHashMap<>();
    private final Map<String, RendererDelegate> rendererDelegates = new HashMap<>();
    private final Map<String, EditorDelegate> editorDelegates = new HashMap<>();
    private final List<String> defaultHints = new ArrayList<>();
    private Block parentBlock;
    /**
     * These optional helpers are null until set. BlockPanel checks the indication and colour
     * switches for null before using them.
     */
    private DefaultsApplier defaultsApplier;
    private DuplicateResetter duplicateResetter;
    private IndicationSwitch indicationSwitch;
    private ColorSwitch colorSwitch;
    /**
     * Empty rather than null until setValueContexts runs, so getValueContexts can always clone it.
     */
    private ValueContext[] valueContexts = new ValueContext[0];
    private java.io.File lastTempFile;
    /**
     * False unless set: by default a new parent row is stored without a row of this block.
     */
    private boolean createdWithParent;

    /**
     * The template class's properties become the table columns that BlockPanel builds for this
     * block.
     */
    public Block(Class<?> templateClass, Class<? extends DatabaseBufferingThread> databaseBufferingThreadClass) {
        this.templateClass = templateClass;
        this.databaseBufferingThreadClass = databaseBufferingThreadClass;
    }

    public Class<?> getTemplateClass() {
        return templateClass;
    }

    public Class<? extends DatabaseBufferingThread> getDatabaseBufferingThreadClass() {
        return databaseBufferingThreadClass;
    }

    public void addSubBlock(Block block) {
        // Sets the back link that BlockPanel's New action uses to require exactly one selected
        // parent row.
        block.parentBlock = this;
        subBlocks.add(block);
    }

    public List<Block> getSubBlocks() {
        return new ArrayList<>(subBlocks);
    }

    public Block getParentBlock() {
        return parentBlock;
    }

    public void addTransformSupport(TransformSupport transformSupport) {
        transformSupports.add(transformSupport);
    }

    public TransformSupport[] getTransformSupports() {
        // A new array on each call, in the order added; BlockPanel puts each transform's column
        // right after its source field.
        return transformSupports.toArray(new TransformSupport[0]);
    }

    public void addValidator(Validator validator) {
        validators.add(validator);
    }

    public List<Validator> getValidators() {
        return new ArrayList<>(validators);
    }

    public void addAutomator(Automator automator) {
        automators.add(automator);
    }

    public List<Automator> getAutomators() {
        return new ArrayList<>(automators);
    }

    public void addCalculator(Calculator calculator) {
        calculators.add(calculator);
    }

    public List<Calculator> getCalculators() {
        return new ArrayList<>(calculators);
    }

    public void registerLOVBean(String fieldName, LOVBean lovBean) {
        lovBeans.put(fieldName, lovBean);
    }

    public LOVBean getLOVBean(String fieldName) {
        return lovBeans.get(fieldName);
    }

    public void registerReadOnlyFieldName(String fieldName) {
        readOnlyFieldNames.add(fieldName);
    }

    public boolean isReadOnlyFieldName(String fieldName) {
        return readOnlyFieldNames.contains(fieldName);
    }

    /**
     * Registers a titled group of fields in the row form.
     */
    public void registerFormGroup(String groupId, String title) {
        formGroups.put(groupId, title);
    }

    public void registerRendererDelegate(String fieldName, RendererDelegate rendererDelegate) {
        rendererDelegates.put(fieldName, rendererDelegate);
    }

    public RendererDelegate getRendererDelegate(String fieldName) {
        return rendererDelegates.get(fieldName);
    }

    public void registerEditorDelegate(String fieldName, EditorDelegate editorDelegate) {
        editorDelegates.put(fieldName, editorDelegate);
    }

    public EditorDelegate getEditorDelegate(String fieldName) {
        return editorDelegates.get(fieldName);
    }

    /**
     * The fields whose values are shown as the hint of a row.
     */
    public void registerDefaultHints(String[] fieldNames) {
        // Appends rather than replaces, so calling this twice lists those fields twice, in the
        // order given.
        defaultHints.addAll(Arrays.asList(fieldNames));
    }

    public List<String> getDefaultHints() {
        return new ArrayList<>(defaultHints);
    }

    public DefaultsApplier getDefaultsApplier() {
        return defaultsApplier;
    }

    public void setDefaultsApplier(DefaultsApplier defaultsApplier) {
        this.defaultsApplier = defaultsApplier;
    }

    public DuplicateResetter getDuplicateResetter() {
        return duplicateResetter;
    }

    public void setDuplicateResetter(DuplicateResetter duplicateResetter) {
        this.duplicateResetter = duplicateResetter;
    }

    public IndicationSwitch getIndicationSwitch() {
        return indicationSwitch;
    }

    public void setIndicationSwitch(IndicationSwitch indicationSwitch) {
        this.indicationSwitch = indicationSwitch;
    }

    public ColorSwitch getColorSwitch() {
        return colorSwitch;
    }

    public void setColorSwitch(ColorSwitch colorSwitch) {
        this.colorSwitch = colorSwitch;
    }

    /**
     * The value contexts of the master or enquiry that holds the block.
     */
    public ValueContext[] getValueContexts() {
        // The array is copied, so changing the result leaves the block untouched; the contexts
        // inside it are shared.
        return valueContexts.clone();
    }

    /**
     * The file the rows last loaded into the block were written to, one serialized row after
     * another; null when the rows could not be written.
     */
    public java.io.File getLastTempFile() {
        return lastTempFile;
    }

    public void setLastTempFile(java.io.File lastTempFile) {
        this.lastTempFile = lastTempFile;
    }

    /**
     * Whether a new row of the parent block is stored together with a row of this block that
     * holds the block's defaults.
     */
    public boolean isCreatedWithParent() {
        return createdWithParent;
    }

    public void setCreatedWithParent(boolean createdWithParent) {
        this.createdWithParent = createdWithParent;
    }

    void setValueContexts(ValueContext[] valueContexts) {
        // Each block clones the caller's array, so all sub-blocks hold the same contexts in
        // separate arrays. The recursion reaches the whole sub-tree. The method is
        // package-private, so only the framework sets contexts.
        this.valueContexts = valueContexts.clone();
        for (Block subBlock : subBlocks) {
            subBlock.setValueContexts(valueContexts);
        }
    }
}
