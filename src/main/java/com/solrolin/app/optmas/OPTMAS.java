/*
 * Builds the operation master screen from three blocks: operation rows, their resources and their
 * costs. Each block gets its own database thread class, defaults applier, validators, lookup lists
 * and form groups, and all three use the same duplicate resetter class. The constructor attaches
 * the resource block under the operation block only when the DISPRESOURCE setting is not "N",
 * always attaches the cost block last, then wraps the tree in a Master and builds the view from
 * the app config. The bundle and applicationHome field initializers run before the constructor
 * body, so the block factories can already read them.
 */
package com.solrolin.app.optmas;

import com.bririren.framework.AbstractApplication;
import com.bririren.framework.ApplicationHome;
import com.bririren.framework.Block;
import com.bririren.framework.BundleControl;
import com.bririren.framework.ConfigUtility;
import com.bririren.framework.Master;
import com.bririren.framework.MasterViewBuilder;
import com.bririren.framework.NotNullValidator;
import com.bririren.framework.View;
import com.bririren.persistence.lov.LOVBeanMarks;
import com.bririren.persistence.pq.PQMarks;
import com.bririren.persistence.sc.SystemConstantMarks;
import com.bririren.persistence.utl.BusinessUtility;
import com.bririren.persistence.validator.ForeignDatabaseValidator;
import com.bririren.persistence.validator.UniqueDatabaseValidator;
import com.bririren.pst.entity.Costmas;
import com.bririren.pst.entity.EpOrg;
import com.bririren.pst.entity.Optmas;
import com.bririren.pst.entity.OptmasCost;
import com.bririren.pst.entity.Optresource;
import com.bririren.pst.entity.Resourcemas;
import com.bririren.pst.entity.Storemas;
import com.solrolin.epbbns.bean.ApplicationHomeVariable;
import com.solrolin.epbfrw.EpbSharedObjects;
import com.solrolin.epbtls.framework.DefaultSecurityControl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OPTMAS extends AbstractApplication {

    /**
     * Returns the application home of this application.
     */
    @Override
    public ApplicationHome getApplicationHome() {
        return applicationHome;
    }

    /**
     * Returns the master view instance constructed for this OPTMAS object.
     */
    @Override
    public View getApplicationView() {
        return masterView;
    }

    @Override
    public Block[] getBlocks() {
        // Lists all three blocks even when DISPRESOURCE is "N" and the resource block was never
        // attached as a sub-block.
        return new Block[]{optmasBlock, optresourceBlock, optmasCostBlock};
    }

    /**
     * Cleans up the master view.
     * @param closeCondition user-defined value
     * @return 0 for success, 1 for failure
     */
    @Override
    public int close(int closeCondition) {
        // Any Throwable from cleanup is logged and turned into status 1 instead of propagating, so
        // callers only ever see the return code.
        try {
            masterView.cleanup();
            return 0;
        } catch (Throwable throwable) {
            LOG.error(this, throwable);
            return 1;
        }
    }

    /**
     * Creates the top-most block of OPTMAS.
     * @return a newly created OPTMAS Block instance
     */
    private Block createOptmasBlock(){
        // Operation rows are unique on optId and orgId together; orgId is read-only on the form
        // and is filled by OptmasDefaultsApplier from the home organisation.
        Block block = new Block(Optmas.class, OptmasDBT.class);
        //Sets DEFAULTSAPPLIER to Block.
        block.setDefaultsApplier(new OptmasDefaultsApplier(new ApplicationHomeVariable(applicationHome)));
        //Sets DUPLICATERESETTER to Block.
        block.setDuplicateResetter(new OptmasDuplicateResetter());
        //TRANSFORMSUPPORT
        block.addTransformSupport(SystemConstantMarks.Optmas_OptType());
        block.addTransformSupport(PQMarks.EpOrg_Name());
        block.addTransformSupport(PQMarks.Costmas_Description());
        block.addTransformSupport(PQMarks.Storemas_Name());
        //NOTNULL
        block.addValidator(new NotNullValidator("optId", 2));
        block.addValidator(new NotNullValidator("orgId", 2));
        block.addValidator(new NotNullValidator("optType", 2));
        // OptmasDefaultsApplier gives each of the five standard rates a starting value of one, so
        // a new row passes these checks unless the user clears a rate.
        block.addValidator(new NotNullValidator("stdLbRate", 2));
        block.addValidator(new NotNullValidator("stdFohRate", 2));
        block.addValidator(new NotNullValidator("stdVohRate", 2));
        block.addValidator(new NotNullValidator("stdOptRate", 2));
        block.addValidator(new NotNullValidator("stdOsRate", 2));
        //UNIQUENESS
        block.addValidator(new UniqueDatabaseValidator(Optmas.class, new String[]{"optId", "orgId"}, 1));
        //FOREIGN
        block.addValidator(new ForeignDatabaseValidator(EpOrg.class, "orgId", 2));
        // costId and storeId are checked against their master tables by that single column,
        // whereas the sub-blocks check their keys together with orgId.
        block.addValidator(new ForeignDatabaseValidator(Costmas.class, "costId", 2));
        block.addValidator(new ForeignDatabaseValidator(Storemas.class, "storeId", 2));
        //LOVBean
        block.registerLOVBean("orgId", LOVBeanMarks.ORG());
        block.registerLOVBean("costId", LOVBeanMarks.COSTMAS());
        block.registerLOVBean("storeId", LOVBeanMarks.STOREMAS());
        block.registerLOVBean("createUserId", LOVBeanMarks.USER());
        block.registerLOVBean("lastupdateUserId", LOVBeanMarks.USER());
        //RO
        block.registerReadOnlyFieldName("orgId");
        //GROUP
        block.registerFormGroup("optmasGroup1", bundle.getString("OPTMAS_GROUP_1"));
        // Group captions come from the optmas bundle; a missing key makes ResourceBundle.getString
        // throw MissingResourceException while the block is being built.
        block.registerFormGroup("optmasGroup2", bundle.getString("OPTMAS_GROUP_2"));
        block.registerFormGroup("optmasGroup3", bundle.getString("OPTMAS_GROUP_3"));
        block.registerFormGroup("optmasGroup4", bundle.getString("OPTMAS_GROUP_4"));
        return block;
    }
    /**
     * Creates the sub-block of OPTRESOURCE.
     * @return a newly created OPTRESOURCE sub-block instance
     */
    private Block createOptresourceBlock(){
        // Resource rows are unique per optId, orgId and resourceId, and both the resource and the
        // parent operation must exist under the same orgId.
        Block block = new Block(Optresource.class, OptresourceDBT.class);
        //Sets DEFAULTSAPPLIER to Block.
        block.setDefaultsApplier(new OptresourceDefaultsApplier(new ApplicationHomeVariable(applicationHome)));
        //Sets DUPLICATERESETTER to Block.
        block.setDuplicateResetter(new OptmasDuplicateResetter());
        //TRANSFORMSUPPORT
        block.addTransformSupport(PQMarks.EpOrg_Name());
        block.addTransformSupport(PQMarks.Resourcemas_Description());
        //NOTNULL
        block.addValidator(new NotNullValidator("resourceId", 2));
        block.addValidator(new NotNullValidator("optId", 2));
        block.addValidator(new NotNullValidator("orgId", 2));
        //UNIQUENESS
        block.addValidator(new UniqueDatabaseValidator(Optresource.class, new String[]{"optId", "orgId", "resourceId"}, 1));
        //FOREIGN
        block.addValidator(new ForeignDatabaseValidator(Resourcemas.class, new String[]{"resourceId", "orgId"}, 2));
        block.addValidator(new ForeignDatabaseValidator(Optmas.class, new String[]{"optId", "orgId"}, 2));
        //LOVBean
        block.registerLOVBean("resourceId", LOVBeanMarks.RESOURCE());
        //RO
        block.registerReadOnlyFieldName("orgId");
        // The parent keys optId and orgId are not editable on resource rows.
        block.registerReadOnlyFieldName("optId");
        //GROUP
        block.registerFormGroup("optmasGroup1", bundle.getString("OPTMAS_GROUP_1"));
        block.registerFormGroup("optmasGroup3", bundle.getString("OPTMAS_GROUP_3"));
        block.registerFormGroup("optmasGroup4", bundle.getString("OPTMAS_GROUP_4"));
        return block;
    }
    /**
     * Creates the sub-block of OPTMASCOST.
     * @return a newly created OPTMASCOST sub-block instance
     */
    private Block createOptmasCostBlock(){
        // Cost rows mirror the resource block with costId as the third key;
        // OptmasCostDefaultsApplier copies optId and orgId from the Optmas value context into each
        // new row, and both fields are read-only.
        Block block = new Block(OptmasCost.class, OptmasCostDBT.class);
        //Sets DEFAULTSAPPLIER to Block.
        block.setDefaultsApplier(new OptmasCostDefaultsApplier(new ApplicationHomeVariable(applicationHome)));
        //Sets DUPLICATERESETTER to Block.
        block.setDuplicateResetter(new OptmasDuplicateResetter());
        //TRANSFORMSUPPORT
        block.addTransformSupport(PQMarks.EpOrg_Name());
        block.addTransformSupport(PQMarks.Costmas_Description());
        //NOTNULL
        block.addValidator(new NotNullValidator("costId", 2));
        block.addValidator(new NotNullValidator("optId", 2));
        block.addValidator(new NotNullValidator("orgId", 2));
        //UNIQUENESS
        block.addValidator(new UniqueDatabaseValidator(OptmasCost.class, new String[]{"optId", "orgId", "costId"}, 1));
        //FOREIGN
        block.addValidator(new ForeignDatabaseValidator(Costmas.class, new String[]{"costId", "orgId"}, 2));
        block.addValidator(new ForeignDatabaseValidator(Optmas.class, new String[]{"optId", "orgId"}, 2));
        //LOVBean
        block.registerLOVBean("costId", LOVBeanMarks.COSTMAS());
        //RO
        block.registerReadOnlyFieldName("orgId");
        block.registerReadOnlyFieldName("optId");
        //GROUP
        block.registerFormGroup("optmasGroup1", bundle.getString("OPTMAS_GROUP_1"));
        block.registerFormGroup("optmasGroup4", bundle.getString("OPTMAS_GROUP_4"));
        return block;
    }
    /**
     * Finds and returns sub blocks in the correct order (by sort nos).
     *
     * @param sortNoSettingToBlockMapping sort number settings mapped to their blocks
     * @return the blocks with a numeric sort number, in ascending order
     */
    private List<Block> getSubBlockBySortSet(Map<String, Block> sortNoSettingToBlockMapping) {
        // Works as a selection sort: each outer pass scans every key and picks the not-yet-chosen
        // block with the smallest numeric key, so n entries take n passes of n keys.
        List<Block> subBlockBySortSet = new ArrayList<Block>();
        // Runs once per map entry; a pass that finds only non-numeric keys left adds nothing, so
        // the result can be shorter than the map.
        for (int i = 0; i < sortNoSettingToBlockMapping.size(); i++) {
            Integer minSortNo = null;
            Block block = null;
            for (String key : sortNoSettingToBlockMapping.keySet()) {
                Integer sortNo;
                try {
                    //try to parse the key as a number
                    sortNo = Integer.valueOf(key);
                } catch (Throwable throwable) {
                    // Non-numeric keys, including a null key, make Integer.valueOf throw and are
                    // skipped here; the constructor attaches such blocks afterwards from
                    // allSubBlocks.
                    sortNo = null;
                }
                //must be a valid number before continue.
                if (sortNo != null) {
                    // Chosen blocks are excluded by block rather than by key, so a block mapped
                    // under two numbers is added only once.
                    if (!subBlockBySortSet.contains(sortNoSettingToBlockMapping.get(key))) {
                        if (minSortNo == null) {
                            minSortNo = sortNo;
                            block = sortNoSettingToBlockMapping.get(key);
                        } else {
                            // The comparison is strictly greater, so when two keys parse to the
                            // same number, such as "1" and "01", the one met first in HashMap
                            // iteration is kept.
                            if (minSortNo.compareTo(sortNo) > 0) {
                                minSortNo = sortNo;
                                block = sortNoSettingToBlockMapping.get(key);
                            }
                        }
                    }
                }
            }
            if (block != null) {
                subBlockBySortSet.add(block);
            }
        }
        // For {"3"->A, "1"->B, "x"->C}: pass one picks B, pass two picks A, and pass three finds
        // only "x" and adds nothing, giving [B, A].
        return subBlockBySortSet;
    }
    private static final Log LOG = LogFactory.getLog(OPTMAS.class);
    /**
     * Loaded through the framework's bundle control when the instance is created; the block
     * factories read form group captions from it.
     */
    private final ResourceBundle bundle = ResourceBundle.getBundle("optmas", BundleControl.getAppBundleControl());
    private static final int BLOCK_VIEW_INDEX_START = -1;
    /**
     * Built from the shared session values and later added to the master as a value context, where
     * the database threads and the duplicate resetter look it up.
     */
    private final ApplicationHome applicationHome = new ApplicationHome(OPTMAS.class.getSimpleName(),
            EpbSharedObjects.getCharset(), EpbSharedObjects.getLocId(),
            EpbSharedObjects.getOrgId(), EpbSharedObjects.getUserId());
    private final Block optmasBlock;
    private final Block optresourceBlock;
    private final Block optmasCostBlock;
    private final Master master;
    private final View masterView;

    public OPTMAS() {
        // DISPRESOURCE does double duty. "N" hides the resource block, and any other value becomes
        // its sort key: "1" places it by number, while a non-numeric or null value still shows it,
        // unsorted.
        final String dispOptresourceSetting = BusinessUtility.getAppSetting(applicationHome, "DISPRESOURCE");
        int BLOCK_VIEW_INDEX_OPTRESOURCE = BLOCK_VIEW_INDEX_START;

        this.optmasBlock = createOptmasBlock();
        this.optresourceBlock = createOptresourceBlock();
        this.optmasCostBlock = createOptmasCostBlock();
        // Holds the sub-blocks to show; any of them not placed by sort number are attached from
        // here after the sorted ones.
        Set<Block> allSubBlocks = new HashSet<Block>();

        if (!"N".equals(dispOptresourceSetting)) {
            allSubBlocks.add(optresourceBlock);
        }


        Map<String, Block> sortNoSettingToBlockMapping = new HashMap<String, Block>();
        if (!"N".equals(dispOptresourceSetting)) {
            sortNoSettingToBlockMapping.put(dispOptresourceSetting, optresourceBlock);
        }

        List<Block> subBlockBySortSet = getSubBlockBySortSet(sortNoSettingToBlockMapping);

        int currBlockIndex = BLOCK_VIEW_INDEX_START;
        // Blocks with numeric sort keys are attached first, in ascending order.
        for (Block block : subBlockBySortSet) {
            this.optmasBlock.addSubBlock(block);
            currBlockIndex++;
            if (block.getTemplateClass() == Optresource.class) {
                BLOCK_VIEW_INDEX_OPTRESOURCE = currBlockIndex;
            }
        }

        // Then come shown blocks that got no numeric sort key, for example the resource block when
        // DISPRESOURCE is not a number.
        for (Block block : allSubBlocks) {
            if (!subBlockBySortSet.contains(block)) {
                this.optmasBlock.addSubBlock(block);
                currBlockIndex++;
                if (block .getTemplateClass() == Optresource.class) {
                    BLOCK_VIEW_INDEX_OPTRESOURCE = currBlockIndex;
                }
            }
        }
        sortNoSettingToBlockMapping.clear();
        subBlockBySortSet.clear();
        allSubBlocks.clear();
        // The cost block is attached unconditionally and after any resource block, so it is always
        // the last sub-block.
        this.optmasBlock.addSubBlock(this.optmasCostBlock);
        // The master is created only once every sub-block is attached, and the view is built last
        // because it needs the finished master with its value context and security control.
        this.master = new Master(optmasBlock);
        this.master.addValueContext(applicationHome);
        this.master.setSecurityControl(new DefaultSecurityControl());
        this.masterView = MasterViewBuilder.buildMasterView(master, ConfigUtility.loadAppConfig(this, true));


    }
}
