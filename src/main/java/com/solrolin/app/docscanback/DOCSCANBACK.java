/*
 * Sets up a search screen over scanned-document records. It has a header block of DocscanbackView
 * rows and two child blocks, one of Docscanbacklog rows and one of DocumentTrace rows, and each
 * block is loaded by its own DBT class. The constructor links the child blocks under the header
 * and wraps the header in an Enquiry whose value contexts are the ApplicationHome and this object.
 * It then builds the view from the app config, preloads organisation and create-date criteria, and
 * installs the search component and the source and attachment actions. The DBT classes can reach
 * this object as a value context, and close() tears down the view and search component built here.
 */
package com.solrolin.app.docscanback;

import com.bririren.beans.DocscanbackView;
import com.bririren.beans.Docscanbacklog;
import com.bririren.beans.DocumentTrace;
import com.bririren.framework.AbstractApplication;
import com.bririren.framework.ApplicationHome;
import com.bririren.framework.Block;
import com.bririren.framework.ConfigUtility;
import com.bririren.framework.CriteriaItem;
import com.bririren.framework.Enquiry;
import com.bririren.framework.EnquiryViewBuilder;
import com.bririren.framework.ValueContext;
import com.bririren.framework.View;
import com.bririren.persistence.lov.LOVBeanMarks;
import com.bririren.persistence.pq.PQMarks;
import com.bririren.persistence.sc.SystemConstantMarks;
import com.bririren.persistence.utl.BusinessUtility;
import com.solrolin.epbfrw.EpbSharedObjects;
import com.solrolin.epbtls.framework.GotoEnquiryActionValueContext;
import com.solrolin.epbtls.framework.action.SearchCriteriaCompoundComponent;
import com.solrolin.epbtls.framework.action.ShowAttachmentAction;
import com.solrolin.epbtls.framework.action.ViewSourceAction;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Action;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Acts both as the application and as a ValueContext, so it can register itself on its own Enquiry
 * and answer lookups by name.
 */
public class DOCSCANBACK extends AbstractApplication implements ValueContext {

    public ApplicationHome getApplicationHome() {
        return applicationHome;
    }

    public View getApplicationView() {
        return enquiryView;
    }

    /**
     * The header block comes first, followed by the two child blocks that the constructor links
     * under it.
     */
    public Block[] getBlocks() {
        return new Block[]{docscanbackViewBlock, docscanbacklogBlock, documentTraceBlock};
    }

    /**
     * Returns 0 when both cleanups finish and 1 when either throws, logging the error; a throw
     * from the view cleanup also skips the search-component cleanup.
     */
    public int close(int closeCondition) {
        try {
            enquiryView.cleanup();
            searchCriteriaCompoundComponent.cleanup();
            return 0;
        } catch (Throwable t) {
            LOG.error(this, t);
            return 1;
        }
    }

    public String getConextName() {
        return this.getClass().getName();
    }

    /**
     * Only the name "mandatoryCriteriaItems" is answered, by delegating to
     * getMandatoryCriteriaItems(); any other name, null included, yields null because equals is
     * called on the literal.
     */
    public Object getContextValue(String name) {
        if ("mandatoryCriteriaItems".equals(name)) {
            return getMandatoryCriteriaItems();
        } else {
            return null;
        }
    }

    /**
     * Only a GotoEnquiryActionValueContext is handled, by passing it to gotoEnquiry(); any other
     * command, or null, gets null back.
     */
    public ValueContext action(ValueContext actionCommand) {
        if (actionCommand instanceof GotoEnquiryActionValueContext) {
            return gotoEnquiry((GotoEnquiryActionValueContext) actionCommand);
        } else {
            return null;
        }
    }

    /**
     * Builds a new empty list on each call, so DocscanbackDBT, which fetches this list and clears
     * it after use, finds no items and leaves out the mandatory clause.
     */
    public List<CriteriaItem> getMandatoryCriteriaItems() {
        List<CriteriaItem> mandatoryCriteriaItems = new ArrayList<>();
        return mandatoryCriteriaItems;
    }
    private static final Log LOG = LogFactory.getLog(DOCSCANBACK.class);
    private static final String PROPERTY_APP_CODE = "appCode";
    private static final String PROPERTY_SRC_DOC_ID = "srcDocId";
    private static final String PROPERTY_SRC_REC_KEY = "srcRecKey";
    /**
     * Built at construction from the shared session charset, location, organisation and user. It
     * supplies the org id for the default criterion and is registered as a value context on the
     * enquiry.
     */
    private final ApplicationHome applicationHome = new ApplicationHome(DOCSCANBACK.class.getSimpleName(),
            EpbSharedObjects.getCharset(),
            EpbSharedObjects.getLocId(),
            EpbSharedObjects.getOrgId(),
            EpbSharedObjects.getUserId());
    /**
     * The three blocks are created in field initializers, which run before the constructor body,
     * so they already exist when the constructor links them together.
     */
    private final Block docscanbackViewBlock = createDocscanbackViewBlock();
    private final Block docscanbacklogBlock = createDocscanbacklogBlock();
    private final Block documentTraceBlock = createDocumentTraceBlock();
    private final Enquiry enquiry;
    private final View enquiryView;
    private final SearchCriteriaCompoundComponent searchCriteriaCompoundComponent;

    public DOCSCANBACK() {
        // block setup
        docscanbackViewBlock.addSubBlock(docscanbacklogBlock);
        docscanbackViewBlock.addSubBlock(documentTraceBlock);
        // enquiry setup
        enquiry = new Enquiry(docscanbackViewBlock);
        enquiry.addValueContext(applicationHome);
        // Registering this object makes getContextValue reachable through the enquiry's value
        // contexts; DocscanbackDBT looks for a DOCSCANBACK among its own value contexts to get the
        // mandatory criteria.
        enquiry.addValueContext(this);
        // hint default properties
        docscanbackViewBlock.registerDefaultHints(new String[]{
            PROPERTY_APP_CODE, PROPERTY_SRC_DOC_ID, PROPERTY_SRC_REC_KEY});
        // enquiryView
        enquiryView = EnquiryViewBuilder.buildEnquiryView(enquiry, ConfigUtility.loadAppConfig(this, true));
        EnquiryViewBuilder.setSearchStyle(enquiryView, 1);
        // set preloaded criteria items
        Set<CriteriaItem> preloadedCriteriaItems = new HashSet<CriteriaItem>();
        // Two default criteria are preloaded: orgId equal to the session organisation, and
        // createDate on or after BusinessUtility.today(). The initial search is therefore limited
        // to this organisation's records created from today on.
        CriteriaItem defaultCriteriaItem;
        defaultCriteriaItem = new CriteriaItem("orgId", String.class);
        defaultCriteriaItem.setKeyWord("=");
        defaultCriteriaItem.setValue(applicationHome.getOrgId());
        preloadedCriteriaItems.add(defaultCriteriaItem);
        defaultCriteriaItem = new CriteriaItem("createDate", Date.class);
        defaultCriteriaItem.setKeyWord(">=");
        defaultCriteriaItem.setValue(BusinessUtility.today());
        preloadedCriteriaItems.add(defaultCriteriaItem);
        EnquiryViewBuilder.setPreloadedCriteriaItems(enquiryView, preloadedCriteriaItems);
        preloadedCriteriaItems.clear();
        // Hides the control for switching search style, so the style set above stays fixed.
        EnquiryViewBuilder.setSwitchingSearchStyleVisible(enquiryView, false);
        // search compound-component
        EnquiryViewBuilder.installCriteriaComponent(enquiryView,
                searchCriteriaCompoundComponent = new SearchCriteriaCompoundComponent(enquiryView));
        // Multi Select
        EnquiryViewBuilder.setMultiSelectionVisible(enquiryView, docscanbacklogBlock, true);
        // add action
        // begin
        Action viewSourceAction = new ViewSourceAction(enquiryView, docscanbackViewBlock, ViewSourceAction.MODE_FIELDS,
                PROPERTY_APP_CODE, PROPERTY_SRC_REC_KEY, "srcLocId");
        // The attachment action reads appCode, srcDocId and srcRecKey from the header row, while
        // the source action above reads appCode, srcRecKey and srcLocId.
        Action showAttachmentAction = new ShowAttachmentAction(enquiryView, docscanbackViewBlock,
                PROPERTY_APP_CODE, PROPERTY_SRC_DOC_ID, PROPERTY_SRC_REC_KEY);
        // Each header action is installed twice, once as a component and once as its own menu
        // item.
        EnquiryViewBuilder.installComponent(enquiryView, docscanbackViewBlock, viewSourceAction);
        EnquiryViewBuilder.installComponent(enquiryView, docscanbackViewBlock, showAttachmentAction);
        EnquiryViewBuilder.installMenuItem(enquiryView, docscanbackViewBlock, new Action[]{viewSourceAction});
        EnquiryViewBuilder.installMenuItem(enquiryView, docscanbackViewBlock, new Action[]{showAttachmentAction});
        // end
        // add action
        // begin
        Action viewSourceActionForDocTrace = new ViewSourceAction(enquiryView, documentTraceBlock, ViewSourceAction.MODE_FIELDS,
                "srcAppCode", "srcRecKey", "srcLocId");
        // The trace block gets a separate source action keyed on the trace row's srcAppCode,
        // srcRecKey and srcLocId. Besides the component and menu item, a double-click on a trace
        // row also triggers it.
        EnquiryViewBuilder.installComponent(enquiryView, documentTraceBlock, viewSourceActionForDocTrace);
        EnquiryViewBuilder.installMenuItem(enquiryView, documentTraceBlock, new Action[]{viewSourceActionForDocTrace});
        EnquiryViewBuilder.setDoubleClickTriggeredAction(enquiryView, documentTraceBlock, viewSourceActionForDocTrace);
        // end
    }

    /**
     * Header block: DocscanbackView beans loaded by DocscanbackDBT. It adds transforms for app
     * name, creator name, org name and return flag, and registers LOV beans on csId, userId,
     * appCode, srcLocId and orgId.
     */
    private Block createDocscanbackViewBlock() {
        Block block = new Block(DocscanbackView.class, DocscanbackDBT.class);
        // enforce transform support on transient fields
        // begin
        block.addTransformSupport(PQMarks.Epappcharset_AppName());
        block.addTransformSupport(PQMarks.EpUser_CreateUserName());
        block.addTransformSupport(PQMarks.EpOrg_Name());
        block.addTransformSupport(SystemConstantMarks._ReturnFlg());
        // end
        // register lov-beans
        // begin
        block.registerLOVBean("csId", LOVBeanMarks.CSMAS());
        block.registerLOVBean("userId", LOVBeanMarks.USER());
        block.registerLOVBean("appCode", LOVBeanMarks.EPAPPCHARSET());
        block.registerLOVBean("srcLocId", LOVBeanMarks.LOCASSIGNCROSSORG());
        block.registerLOVBean("orgId", LOVBeanMarks.ORGVIEW());
        // end
        return block;
    }

    /**
     * Log block: Docscanbacklog beans loaded by DocscanbacklogDBT, with only the creator name
     * transformed.
     */
    private Block createDocscanbacklogBlock() {
        Block block = new Block(Docscanbacklog.class, DocscanbacklogDBT.class);
        // enforce transform support on transient fields
        // begin
        block.addTransformSupport(PQMarks.EpUser_CreateUserName());
        // end
        return block;
    }

    /**
     * Trace block: DocumentTrace beans loaded by DocumentTraceDBT, with transforms for source app
     * name, user name, trace action type and status flag.
     */
    private Block createDocumentTraceBlock() {
        Block block = new Block(DocumentTrace.class, DocumentTraceDBT.class);
        // enforce transform support on transient fields
        // begin
        block.addTransformSupport(PQMarks.Epappcharset_SrcAppName());
        block.addTransformSupport(PQMarks.EpUser_Name());
        block.addTransformSupport(SystemConstantMarks.EpDoctrace_ActionType());
        block.addTransformSupport(SystemConstantMarks.Enqdoc_StatusFlg());
        // end
        return block;
    }

    /**
     * Does nothing with the command and always returns null, so action() also returns null for
     * goto-enquiry commands.
     */
    private ValueContext gotoEnquiry(GotoEnquiryActionValueContext gotoEnquiryActionValueContext) {
        return null;
    }
}
