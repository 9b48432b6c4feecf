/*
 * Builds an enquiry screen over attachment records: one block loaded through EpAttachDBT, with
 * PQMarks transforms and value lists on its id columns, wrapped in an Enquiry and a View. Field
 * initializers run first, in declaration order. They create the application home from the shared
 * session values, then the block, then the enquiry. The constructor then adds the home as a value
 * context, builds the view from the loaded app config, preloads four LIKE search fields and
 * installs the add and show actions. close only tears down the view.
 */
package com.solrolin.app.attach;

import com.bririren.framework.AbstractApplication;
import com.bririren.framework.ApplicationHome;
import com.bririren.framework.Block;
import com.bririren.framework.ConfigUtility;
import com.bririren.framework.CriteriaItem;
import com.bririren.framework.Enquiry;
import com.bririren.framework.EnquiryViewBuilder;
import com.bririren.framework.View;
import com.bririren.persistence.lov.LOVBeanMarks;
import com.bririren.persistence.pq.PQMarks;
import com.bririren.pst.entity.EpAttach;
import com.solrolin.epbfrw.EpbSharedObjects;

import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import javax.swing.Action;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ATTACH extends AbstractApplication {

    @Override
    public ApplicationHome getApplicationHome() {
        return applicationHome;
    }

    @Override
    public View getApplicationView() {
        return enquiryView;
    }

    @Override
    public Block[] getBlocks() {
        return new Block[]{epAttachBlock};
    }

    /**
     * Returns 0 when the view cleanup finishes and 1 when it throws anything. The error is logged
     * rather than passed on, so closing never propagates a failure.
     */
    @Override
    public int close(int closeCondition) {
        try {
            enquiryView.cleanup();
            return 0;
        } catch (Throwable throwable) {
            LOG.error(this, throwable);
            return 1;
        }
    }

    /**
     * Called from a field initializer, so it runs before the constructor body and must not touch
     * enquiryView, which is still unset then. Each LOV key names the bean property whose value
     * list it supplies, and both user columns share the same user list.
     */
    private Block createEpAttachBlock() {
        final Block block = new Block(EpAttach.class, EpAttachDBT.class);
        
        block.addTransformSupport(PQMarks.EpDocType_Name());
        block.addTransformSupport(PQMarks.Stkmas_Name());
        block.addTransformSupport(PQMarks.Projmas_Name());
        block.addTransformSupport(PQMarks.Epappcharset_SrcAppName());

        block.registerLOVBean("doctypeId", LOVBeanMarks.EPDOCTYPE());
        block.registerLOVBean("stkId", LOVBeanMarks.STKMAS());
        block.registerLOVBean("projId", LOVBeanMarks.PROJMASALL());
        block.registerLOVBean("wfId", LOVBeanMarks.WFMAS());
        block.registerLOVBean("taskId", LOVBeanMarks.WFTASK());
        block.registerLOVBean("accId", LOVBeanMarks.SUPPLIER());
        block.registerLOVBean("createUserId", LOVBeanMarks.USER());
        block.registerLOVBean("lastupdateUserId", LOVBeanMarks.USER());

        return block;
    }
    private static final Log LOG = LogFactory.getLog(ATTACH.class);
    /**
     * Captures the shared session's charset, location, organisation and user once, when the
     * application object is created.
     */
    private final ApplicationHome applicationHome = new ApplicationHome(ATTACH.class.getSimpleName(), EpbSharedObjects.getCharset(), EpbSharedObjects.getLocId(), EpbSharedObjects.getOrgId(), EpbSharedObjects.getUserId());
    private final Block epAttachBlock = createEpAttachBlock();
    private final Enquiry enquiry = new Enquiry(epAttachBlock);
    private final View enquiryView;

    public ATTACH() {
        // Added before buildEnquiryView runs, so the enquiry already carries this context when the
        // view is built from it.
        enquiry.addValueContext(applicationHome);
        final Properties appConfig = ConfigUtility.loadAppConfig(this, true);
        enquiryView = EnquiryViewBuilder.buildEnquiryView(enquiry, appConfig);
        EnquiryViewBuilder.setSearchStyle(enquiryView, 1);
        EnquiryViewBuilder.setSwitchingSearchStyleVisible(enquiryView, false);

        // Each item is a String field matched with LIKE, covering fileId, fileName, name and
        // accName.
        final Set<CriteriaItem> preloadedCriteriaItems = new HashSet<CriteriaItem>();

        CriteriaItem criteriaItem = new CriteriaItem("fileId", String.class);
        criteriaItem.setKeyWord(" LIKE ");
        preloadedCriteriaItems.add(criteriaItem);

        criteriaItem = new CriteriaItem("fileName", String.class);
        criteriaItem.setKeyWord(" LIKE ");
        preloadedCriteriaItems.add(criteriaItem);
        
        criteriaItem = new CriteriaItem("name", String.class);
        criteriaItem.setKeyWord(" LIKE ");
        preloadedCriteriaItems.add(criteriaItem);

        criteriaItem = new CriteriaItem("accName", String.class);
        criteriaItem.setKeyWord(" LIKE ");
        preloadedCriteriaItems.add(criteriaItem);


        EnquiryViewBuilder.setPreloadedCriteriaItems(enquiryView, preloadedCriteriaItems);
        preloadedCriteriaItems.clear();

        final Action showAtAction = new ShowAttachmentAction(enquiryView, epAttachBlock);
        final Action addAtAction = new AddAttachmentAction(applicationHome);

        EnquiryViewBuilder.installComponent(enquiryView, epAttachBlock, addAtAction, false);
        EnquiryViewBuilder.installComponent(enquiryView, epAttachBlock, showAtAction, false);
    }
}
