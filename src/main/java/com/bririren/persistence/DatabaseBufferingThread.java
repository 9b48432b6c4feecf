/*
 * A loader for one block, created reflectively from the block's configured class. Its query resets
 * its inputs, calls the subclass's setup to supply the SQL text and parameters, and runs them
 * either through local persistence or through the remote function call. Each loaded list is also
 * serialized into a new temp file recorded on the block, and the previous file is deleted. The
 * criteria, order and value contexts stay on the instance, for setup and for the getters and
 * lookups that follow.
 */
package com.bririren.persistence;

import com.bririren.framework.ApplicationHome;
import com.bririren.framework.Block;
import com.bririren.framework.CriteriaItem;
import com.bririren.framework.OrderItem;
import com.bririren.framework.ValueContext;
import com.bririren.framework.ValueContextUtility;
import com.bririren.rfc.EPBRemoteFunctionCall;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Loads the rows of a block. A subclass's setup prepares the statement from the criteria, the
 * order and the value contexts it is given; the rows are read from the local database, or from
 * the server when local is false.
 */
public abstract class DatabaseBufferingThread {

    private static final Log LOG = LogFactory.getLog(DatabaseBufferingThread.class);

    /**
     * Read only after setup returns, so setup may switch the source; query never resets it, so the
     * switch also holds for later queries.
     */
    protected boolean local = true;
    /**
     * Cleared before each setup; if setup leaves it null, query returns an empty list without
     * touching any database.
     */
    protected String preparedStatementSQL;
    protected Object[] preparedStatementParameters;
    private final Block block;
    /**
     * Empty arrays by default, so the getters and lookups return no null even before the first
     * query.
     */
    private ValueContext[] valueContexts = new ValueContext[0];
    private CriteriaItem[] criteriaItems = new CriteriaItem[0];
    private OrderItem[] orderItems = new OrderItem[0];

    public DatabaseBufferingThread(Block block) {
        this.block = block;
    }

    public abstract void setup();

    /**
     * A new loader of the block's class.
     */
    public static DatabaseBufferingThread create(Block block) {
        try {
            // The class needs a public constructor that takes a Block; any reflective failure,
            // including an exception thrown by that constructor, becomes an IllegalStateException
            // that names the template class.
            return block.getDatabaseBufferingThreadClass().getConstructor(Block.class).newInstance(block);
        } catch (Exception ex) {
            throw new IllegalStateException("can not create loader of " + block.getTemplateClass().getName(), ex);
        }
    }

    /**
     * Runs setup and reads the rows it selects; no statement means no rows.
     */
    public List<Object> query(ValueContext[] valueContexts, CriteriaItem[] criteriaItems, OrderItem[] orderItems) {
        this.valueContexts = valueContexts == null ? new ValueContext[0] : valueContexts;
        this.criteriaItems = criteriaItems == null ? new CriteriaItem[0] : criteriaItems;
        this.orderItems = orderItems == null ? new OrderItem[0] : orderItems;
        // Cleared so that a statement from the previous query cannot run again when setup sets
        // none.
        this.preparedStatementSQL = null;
        this.preparedStatementParameters = null;
        setup();
        if (preparedStatementSQL == null) {
            return new ArrayList<>();
        }
        Object[] parameters = preparedStatementParameters == null ? new Object[0] : preparedStatementParameters;
        // Both sources build rows of getEffectiveTemplateClass, which a subclass may override to
        // load a class other than the block's template.
        List<Object> rows = local ? LocalPersistence.getResultList(getEffectiveTemplateClass(), preparedStatementSQL, parameters)
                : EPBRemoteFunctionCall.pullEntities(preparedStatementSQL, parameters, getEffectiveTemplateClass());
        // Failures while buffering are only logged, so the rows are still returned.
        buffer(rows);
        return rows;
    }

    /**
     * Writes the rows to the block's temp file, one serialized row after another.
     */
    private void buffer(List<Object> rows) {
        // The old file is unlinked from the block and deleted first, so a class that is not
        // serializable or a failed write leaves the block with no temp file rather than a stale
        // one.
        File lastTempFile = block.getLastTempFile();
        block.setLastTempFile(null);
        if (lastTempFile != null) {
            lastTempFile.delete();
        }
        if (!Serializable.class.isAssignableFrom(getEffectiveTemplateClass())) {
            return;
        }
        try {
            File folder = new File(System.getProperty("java.io.tmpdir"), "EPB9209");
            folder.mkdirs();
            // If the folder could not be made, this throws, and the catch below logs it.
            File file = File.createTempFile("block", ".tmp", folder);
            file.deleteOnExit();
            // Rows are written in list order to one stream with no count or end marker, so a
            // reader must know how many rows to read.
            try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
                for (Object row : rows) {
                    out.writeObject(row);
                }
            }
            // The file is recorded only after the stream has closed; if a row fails to serialize,
            // the partial file stays on disk until exit but is not recorded.
            block.setLastTempFile(file);
        } catch (Exception ex) {
            LOG.error("error buffering rows", ex);
        }
    }

    public Block getBlock() {
        return block;
    }

    public String getPreparedStatementSQL() {
        return preparedStatementSQL;
    }

    public ValueContext[] getValueContexts() {
        return valueContexts;
    }

    public CriteriaItem[] getCriteriaItems() {
        return criteriaItems;
    }

    public OrderItem[] getOrderItems() {
        return orderItems;
    }

    /**
     * Searches the contexts of the latest query; before any query there are none, so the default
     * is returned.
     */
    public Object findValueIn(String valueId, String contextName, Object defaultValue) {
        return ValueContextUtility.findValueIn(valueContexts, valueId, contextName, defaultValue);
    }

    public ApplicationHome findApplicationHome() {
        return ValueContextUtility.findApplicationHome(valueContexts);
    }

    /**
     * The class of the rows loaded: the block's template class.
     */
    public Class<?> getEffectiveTemplateClass() {
        return block.getTemplateClass();
    }
}
