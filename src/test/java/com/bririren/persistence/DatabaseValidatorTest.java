/*
 * Checks UniqueDatabaseValidator and ForeignDatabaseValidator against the in-memory "validators"
 * database that TestDatabase seeds. A passing validate returns null; a failing one returns a
 * result carrying the level given to the constructor.
 */
package com.bririren.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.bririren.framework.TestDatabase;
import com.bririren.persistence.validator.ForeignDatabaseValidator;
import com.bririren.persistence.validator.UniqueDatabaseValidator;
import com.bririren.pst.entity.Costmas;
import com.bririren.pst.entity.Optmas;
import com.bririren.pst.entity.OptmasCost;

import java.math.BigDecimal;

import org.junit.BeforeClass;
import org.junit.Test;

public class DatabaseValidatorTest {

    @BeforeClass
    public static void setUpClass() {
        // Builds the database once for the class; both tests only read it.
        TestDatabase.use("validators");
    }

    @Test
    public void uniqueRefusesOtherRowsWithTheKeyButNotTheRowItself() {
        UniqueDatabaseValidator validator = new UniqueDatabaseValidator(Optmas.class, new String[]{"optId", "orgId"}, 1);
        Optmas optmas = new Optmas();
        optmas.setOptId("OP10");
        optmas.setOrgId("01");
        // The seed data is expected to hold OP10 in org 01, so a new row with that key is refused
        // at level 1.
        assertEquals(1, validator.validate(optmas, null).getResultLevel());
        optmas.setRecKey(new BigDecimal(131));
        // With recKey 131 the object is the stored row itself, which does not conflict with
        // itself.
        assertNull(validator.validate(optmas, null));
        optmas.setOrgId("02");
        // OP10 in org 02 matches no row, so it passes.
        optmas.setRecKey(null);
        assertNull(validator.validate(optmas, null));
    }

    @Test
    public void foreignNeedsEveryFieldToMatchOneRowAndPassesEmptyFields() {
        ForeignDatabaseValidator validator = new ForeignDatabaseValidator(Costmas.class, new String[]{"costId", "orgId"}, 2);
        OptmasCost cost = new OptmasCost();
        cost.setCostId("C100");
        // orgId is still null, and an empty field makes the check pass.
        assertNull(validator.validate(cost, null));
        cost.setOrgId("02");
        // C100 with org 02 matches no Costmas row, giving level 2.
        assertEquals(2, validator.validate(cost, null).getResultLevel());
        cost.setOrgId("01");
        assertNull(validator.validate(cost, null));
        // Checks the object's optId against Costmas's costId, so C200 passes as an existing cost
        // id and OP10 fails with that message.
        ForeignDatabaseValidator renamed = new ForeignDatabaseValidator(Costmas.class, "costId", "optId", 2);
        cost.setOptId("C200");
        assertNull(renamed.validate(cost, null));
        cost.setOptId("OP10");
        assertEquals("optId does not exist", renamed.validate(cost, null).getResultDescription());
    }
}
