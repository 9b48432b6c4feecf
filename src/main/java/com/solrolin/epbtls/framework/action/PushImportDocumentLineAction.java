package com.solrolin.epbtls.framework.action;

import com.bririren.framework.ApplicationHome;
import com.bririren.framework.Block;
import com.bririren.framework.CompoundView;
import com.bririren.framework.LOVViewBuilder;
import com.bririren.framework.SingleSelectAction;
import com.bririren.framework.View;
import com.bririren.persistence.EntityMapper;
import com.bririren.persistence.lov.LOVBean;
import com.solrolin.epbtls.framework.DocumentSupport;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.Action;
import javax.swing.JOptionPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Imports the lines of another document of the same table into the selected document: the user
 * picks the source document, its lines are copied as new lines of the selected one and pushed to
 * the server with a trace of the import, and the two documents then share a trace key. Only an
 * active document takes lines.
 */
public class PushImportDocumentLineAction extends SingleSelectAction {

    private static final Log LOG = LogFactory.getLog(PushImportDocumentLineAction.class);
    /**
     * The trace action type of an import.
     */
    public static final Character ACTION_TYPE_IMPORT = 'I';
    private final String tableName;
    private final Block masBlock;
    private final Block lineBlock;

    /**
     * @param blockIndex the block of the documents: -1 the root
     * @param tableName the table of the documents lines are imported from
     */
    public PushImportDocumentLineAction(View view, int blockIndex, Properties appConfig, String tableName, Block masBlock, Block lineBlock) {
        super(view, blockIndex);
        this.tableName = tableName;
        this.masBlock = masBlock;
        this.lineBlock = lineBlock;
        putValue(Action.NAME, "Import Lines");
    }

    @Override
    public void act(Object beanCopyToActOn) {
        String refusal = checkImportable(beanCopyToActOn);
        if (refusal == null) {
            List<Map<String, Object>> sources = LOVViewBuilder.showLOVRowsDialog((String) getValue(Action.NAME), getSourceLOVBean(beanCopyToActOn),
                    masBlock.getValueContexts(), false, null, null, getView());
            if (sources == null) {
                return;
            }
            refusal = importLines(beanCopyToActOn, new BigDecimal(sources.get(0).get("REC_KEY").toString()));
        }
        if (refusal != null) {
            JOptionPane.showMessageDialog(getView(), refusal, (String) getValue(Action.NAME), JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * The documents of the table lines can be imported from: the others of the home org.
     */
    public LOVBean getSourceLOVBean(Object document) {
        Class<?> documentClass = masBlock.getTemplateClass();
        List<String> columnNames = new ArrayList<>();
        columnNames.add("REC_KEY");
        for (String propertyName : new String[]{"docId", "docDate", DocumentSupport.PROPERTY_STATUS_FLG, "locId"}) {
            if (EntityMapper.getProperty(documentClass, propertyName) != null) {
                columnNames.add(EntityMapper.getColumnName(propertyName));
            }
        }
        Object recKey = EntityMapper.getValue(document, "recKey");
        return new LOVBean(tableName, columnNames.toArray(new String[0]), EntityMapper.getProperty(documentClass, "orgId") == null ? null : "ORG_ID",
                "REC_KEY <> " + new BigDecimal(recKey.toString()).toPlainString());
    }

    private String checkImportable(Object document) {
        return DocumentSupport.isActive(document) ? null
                : DocumentSupport.getDocumentName(document) + " is " + DocumentSupport.getStatusName(document, masBlock.getValueContexts())
                + ": it can not be changed";
    }

    /**
     * Copies the lines of the source document into the document as it is stored, and shows them.
     *
     * @return null when done, else why not
     */
    public String importLines(Object document, BigDecimal sourceRecKey) {
        try {
            Object storedDocument = DocumentSupport.reload(document);
            if (storedDocument == null) {
                return DocumentSupport.getDocumentName(document) + " no longer exists";
            }
            String refusal = checkImportable(storedDocument);
            if (refusal != null) {
                return refusal;
            }
            List<Object> sourceLines = DocumentSupport.getLines(lineBlock.getTemplateClass(), sourceRecKey);
            if (sourceLines.isEmpty()) {
                return "The source document has no lines";
            }
            ApplicationHome applicationHome = getApplicationHome();
            List<Object> entities = new ArrayList<>();
            for (Object sourceLine : sourceLines) {
                Object line = EntityMapper.copy(sourceLine);
                EntityMapper.setValue(line, "recKey", DocumentSupport.nextRecKey());
                DocumentSupport.linkLine(storedDocument, line);
                entities.add(line);
            }
            BigDecimal recKey = (BigDecimal) EntityMapper.getValue(storedDocument, "recKey");
            entities.add(DocumentSupport.newTrace(applicationHome, storedDocument, ACTION_TYPE_IMPORT));
            entities.addAll(DocumentSupport.newTraceKeys(recKey, sourceRecKey));
            String failure = DocumentSupport.push(applicationHome, entities);
            if (failure != null) {
                return failure;
            }
            ((CompoundView) getView()).reloadSubBlocks(masBlock);
            return null;
        } catch (Exception ex) {
            LOG.error("error importing lines", ex);
            return ex.getMessage();
        }
    }
}
