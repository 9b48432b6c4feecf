package com.solrolin.app.user;

import com.bririren.framework.ValueContext;
import com.bririren.persistence.DatabaseDefaultsApplier;
import com.bririren.pst.entity.EpUser;
import com.solrolin.epbbns.bean.ApplicationHomeVariable;
import com.solrolin.epbett.util.EpbCommonQueryUtility;

import java.util.TimeZone;

/**
 * Fills in the starting values for a new EpUser after the database defaults have been applied.
 */
public class EpUserDefaultsApplier extends DatabaseDefaultsApplier {

    @Override
    public void applyDefaults(Object applicant, ValueContext[] valueContexts) {
        super.applyDefaults(applicant, valueContexts);
        EpUser epUser = (EpUser) applicant;
        int rawOffset = TimeZone.getDefault().getRawOffset();
        // Converts the JVM's raw offset from milliseconds to whole hours. Integer division drops
        // any part hour, so 28800000 gives 8 and 19800000 gives 5. Daylight saving is not
        // included.
        int timezoneIntValue = rawOffset / 60 / 60 / 1000;
        epUser.setTimezone(new Integer(timezoneIntValue).toString());
        epUser.setCharSet(charSet);
        epUser.setAdminFlg(characterN);
        epUser.setLayoutAdjustFlg(characterY);
        epUser.setStatusFlg(characterA);
        epUser.setUserPwd("40bd001563085fc35165329ea1ff5c5ecbdbbeef");
        // The rockey flag is set only when the setting is exactly "N" or "Y". A null or any other
        // value leaves the flag as the superclass set it.
        if (stringN.equals(rockeyFlgSetting)) {
            epUser.setRockeyFlg(characterN);
        } else if (stringY.equals(rockeyFlgSetting)) {
            epUser.setRockeyFlg(characterY);
        }
    }

    @Override
    public void initialize(ValueContext[] valueContexts) {
        super.initialize(valueContexts);
    }

    @Override
    public void cleanup() {
        super.cleanup();
    }
    private final ApplicationHomeVariable applicationHomeVariable;
    private final String charSet;
    private final String stringY;
    private final String stringN;
    private final String rockeyFlgSetting;
    private final Character characterN;
    private final Character characterA;
    private final Character characterY;

    public EpUserDefaultsApplier(ApplicationHomeVariable applicationHomeVariable) {
        this.applicationHomeVariable = applicationHomeVariable;
        this.charSet = "eng";
        this.stringY = "Y";
        this.stringN = "N";
        // The setting is read once, when the applier is constructed. Later changes to it are not
        // picked up by this instance.
        this.rockeyFlgSetting = EpbCommonQueryUtility.getAppSetting(this.applicationHomeVariable, "DEFROCKEYFLG");
        this.characterN = new Character('N');
        this.characterY = new Character('Y');
        this.characterA = new Character('A');
    }
}
