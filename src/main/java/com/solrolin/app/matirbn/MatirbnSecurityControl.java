/*
 * Decides whether a field of a block row may be edited, and limits only the name field of
 * Matirbline rows whose line type is 'S'. The application home and the STKNAME setting are looked
 * up lazily and cached in fields until cleanup clears them.
 */
package com.solrolin.app.matirbn;

import com.bririren.framework.ApplicationHome;
import com.bririren.framework.Block;
import com.bririren.persistence.utl.BusinessUtility;
import com.bririren.pst.entity.Matirbline;
import com.solrolin.epbtls.framework.DefaultSecurityControl;

public class MatirbnSecurityControl extends DefaultSecurityControl {

    public MatirbnSecurityControl() {
        super();
    }
    
    public boolean isUpdateFieldAllowed(Block block, Object rowObject, String fieldName){
        // A null search result is not cached, so the search runs again on the next call.
        applicationHome = (applicationHome == null) ? super.searchForApplicationHome(block): applicationHome;
        if(applicationHome == null){
            // Without an application home, every field is editable.
            return true;
        }else{
            if(Matirbline.class.equals(block.getTemplateClass()) ){
                if("name".equals(fieldName)){
                    // the name of a stock line ('S') is editable only when the STKNAME setting is "Y"
                    Character lineType = (rowObject instanceof Matirbline)? ((Matirbline)rowObject).getLineType(): null;
                    // Any other type passes, including null when rowObject is not a Matirbline.
                    if( ! new Character('S').equals(lineType) ) return true;
                    else{
                        stknameSetting = (stknameSetting == null)? BusinessUtility.getAppSetting(applicationHome, "STKNAME"): stknameSetting;
                        // A value of "N" or a missing setting (null) gives false.
                        return "Y".equals(stknameSetting);
                    }
                    
                }else{
                    return true;
                }
            }else{
                return true;
            }
            
        }
    }
    
    @Override
    public void cleanup(){
        super.cleanup();
        // Clearing both caches forces fresh lookups after cleanup.
        applicationHome = null;
        stknameSetting = null;
    }
    private ApplicationHome applicationHome = null;
    private String stknameSetting = null;
    
}
