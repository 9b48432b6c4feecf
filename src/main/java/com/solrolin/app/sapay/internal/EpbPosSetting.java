/*
 * Loads the SAPAY application settings and the matching POS_IO_MODEL row into public fields, then
 * starts a platform-specific init script. It also parses slash-separated serial port parameter
 * strings and normalizes COM port names. The constructor calls epbPosSettingInit, which calls
 * epbGetAppSetting before launching the script. The getters only read fields that epbGetAppSetting
 * filled, so they are meaningful only after that load. Callers read and may overwrite every field
 * directly, because all of them are public and mutable.
 */
package com.solrolin.app.sapay.internal;

import com.bririren.persistence.LocalPersistence;
import com.bririren.pst.entity.PosIoModel;
import com.bririren.pst.entity.PosPayMethod;
import com.solrolin.epbbns.bean.ApplicationHomeVariable;
import com.solrolin.epbett.util.EpbCommonQueryUtility;
import com.solrolin.epbfrw.EpbSharedObjects;
import com.solrolin.epbglb.EpbGlobalSetting;
import com.solrolin.epbmsg.EpbExceptionMessenger;
import com.solrolin.epbmsg.EpbSimpleMessenger;
import com.solrolin.epbtls.EpbApplicationUtility;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.logging.Logger;

public class EpbPosSetting {
    
    /**
     * Both are set from EpbSharedObjects in the constructor, while the settings lookup uses the
     * orgId and locId passed to the constructor.
     */
    public String orgId;
    public String locId;
    public String isPrint; //"Y", if the application will print out invoice,  "N", else
    public String isCustDisp; //"Y", if the application will control the customer display,  "N", else
    public String isCashBox; //"Y", if the application will control the cash box,  "N", else
    public String isQueue; //"Y", if the application will hold invoice in queue,  "N", else
    public int queueStart; //minimum queue no.
    public int queueStop; //maximum queue no.
    public String refCurrId1; //first reference currency
    public String refCurrId2; //second reference currency
    public BigDecimal refCurrRate1; //first reference currency's rate
    public BigDecimal refCurrRate2; //second reference currency's rate
    public String dayCloseEmpId; //employee id while daily close
    
    /**
     * Filled from the IOMODELID application setting and then used as the key for the POS_IO_MODEL
     * lookup that supplies ports and display commands.
     */
    public String ioPrintModelId;
    public String printPort;
    public String cashPort;
    public String cashCommand;
    public String custDispPort;
    /**
     * Falls back to 20 when the model row has no line size, but stays at the int default 0 if no
     * model row is found on the first load.
     */
    public int custDispLineSize;
    public String custDispComand1;
    public String custDispComand2;
    public String dispPriceCmd;
    public String dispTotalCmd;
    public String dispPayCmd;
    public String dispChangeCmd;
    public String dispComand1;
    public String dispComand2;
    
    public String ioPrintModelId2;
    public String printPort2;
    public String cashPort2;
    public String cashCommand2;
    public String custDispPort2;
    public int custDispLineSize2;
    public String custDispComand12;
    public String custDispComand22;
    
    public String ioPrintModelId3;
    public String printPort3;
    public String cashPort3;
    public String cashCommand3;
    public String custDispPort3;
    public int custDispLineSize3;
    public String custDispComand13;
    public String custDispComand23;
    
    public String custDispBlineComand;
    public String custDispClineComand;
    public String barCodeScannerCOMPort;
    public String magneticCardScannerCOMPort;
    public String custDispInitCommand;
    
    public String ioPrintModelId4;
    public String printPort4;
    public String cashPort4;
    public String cashCommand4;
    public String custDispPort4;
    public int custDispLineSize4;
    public String custDispComand14;
    public String custDispComand24;
    
    //template from POS_IO_MODEL
    public String custDispType;    
    /**
     * These are filled from the model row, with null turned into "". The price, total, pay and
     * change command strings are also passed to parseCOMPortParametersString by the COM parameter
     * getters, so those getters return a result only when the text has the five-token slash
     * format.
     */
    public String custDispPriceCommand;
    public String custDispPriceTitle;
    public String custDispTotalCommand;
    public String custDispTotalTitle;
    public String custDispPayCommand;
    public String custDispPayTitle;
    public String custDispChangeCommand;
    public String custDispChangeTitle;
    
    public String custDispType2;    
    public String custDispPriceCommand2;
    public String custDispPriceTitle2;
    public String custDispTotalCommand2;
    public String custDispTotalTitle2;
    public String custDispPayCommand2;
    public String custDispPayTitle2;
    public String custDispChangeCommand2;
    public String custDispChangeTitle2;
    
    public String custDispType3;    
    public String custDispPriceCommand3;
    public String custDispPriceTitle3;
    public String custDispTotalCommand3;
    public String custDispTotalTitle3;
    public String custDispPayCommand3;
    public String custDispPayTitle3;
    public String custDispChangeCommand3;
    public String custDispChangeTitle3;
    
    public String custDispType4;    
    public String custDispPriceCommand4;
    public String custDispPriceTitle4;
    public String custDispTotalCommand4;
    public String custDispTotalTitle4;
    public String custDispPayCommand4;
    public String custDispPayTitle4;
    public String custDispChangeCommand4;
    public String custDispChangeTitle4;
    
    public String printModelIdSale;
    public String appSettingDefPay;
    public String appSettingParsePayref;
    /**
     * Holds the payment method ids whose POS_PAY_METHOD remark is exactly SGNAEPUB.
     * epbGetAppSetting adds to this set and never clears it, so a repeated load keeps earlier ids,
     * and repeated ids collapse in the set.
     */
    public Set<String> sgNaePubPayments=new HashSet<String>();    
    /**
     * Holds the payment method ids whose remark is exactly SGNAEPUB2, built by the same loop as
     * the SGNAEPUB set.
     */
    public Set<String> sgNaePub2Payments=new HashSet<String>();
    /**
     * Defaults to "Y"; epbGetAppSetting reads no setting for it, so only a caller can change it.
     */
    public String appSettingScanCreditCard="Y";
    public static final String MSG_ID_1 = "No pos machined was registered on this location!";
    
    
    /**
     * The map starts empty and the reference is final, so only its entries can change.
     */
    public final Map<String, Object> inputStringToFunctionKey = new HashMap<>();
    
        //COM port parameter number
    private static final int COM_PORT_PARAMETER_NUMBER = 5;
    
    /**
     * Settings are loaded and the init script is started as part of construction, so a new
     * instance is ready to read without another call.
     */
    public EpbPosSetting (String orgId, String locId) {
        this.orgId = EpbSharedObjects.getOrgId();
        this.locId = EpbSharedObjects.getLocId();
        epbPosSettingInit(orgId, locId);
    }
   
    /**
     * Can be called again to reload the settings and rerun the script.
     */
    public void epbPosSettingInit (String orgId, String locId) {
        
        // Settings are loaded before the script runs, so a script failure still leaves the fields
        // populated.
        epbGetAppSetting (orgId, locId);
        
        // An osType of 0 starts init.bat minimized through cmd.exe, 1 runs init.command through
        // sh, and any other value runs no script. Both paths resolve the script under the
        // application launch path.
        int osType = EpbPosCommFunction.getOsType();

        try {

            if (osType == 0) {

                EpbPosCommFunction.runAppNoWait("cmd.exe /C start /min " + EpbSharedObjects.getApplicationLaunchPath() + "\\init.bat");
            } else if (osType == 1) {

                EpbPosCommFunction.runAppNoWait("sh " + EpbSharedObjects.getApplicationLaunchPath() + "/init.command");
            }


        } catch (Throwable ex) {

            // Catches Throwable, so Errors are caught too. The failure is logged, then shown to
            // the user twice, first as the exception and then as a fixed message. The settings
            // already loaded are kept.
            Logger.getLogger(EpbPosSetting.class.getName()).log(EpbGlobalSetting.getLoggingLevel(), null, ex);
            EpbExceptionMessenger.showExceptionMessage(ex);
            EpbSimpleMessenger.showSimpleMessage("Initial print parameter error!");
            return;

        }
        
    }//end of epbPosSettingInit ()
   
    /**
     * Each assignment overwrites the current field value, so calling this again refreshes the
     * settings from the database.
     */
    public void epbGetAppSetting (String orgId, String locId) {
        
        ApplicationHomeVariable applicationHomeVariable = new ApplicationHomeVariable();
        applicationHomeVariable.setHomeCharset(EpbSharedObjects.getCharset());
        applicationHomeVariable.setHomeUserId(EpbSharedObjects.getUserId());
        applicationHomeVariable.setHomeOrgId(orgId);
        applicationHomeVariable.setHomeLocId(locId);
        // All getAppSetting lookups below are scoped to the SAPAY application code and the given
        // org and location.
        applicationHomeVariable.setHomeAppCode("SAPAY");
           
        isPrint = EpbCommonQueryUtility.getAppSetting(applicationHomeVariable, "ISPRINT");
        isCashBox = EpbCommonQueryUtility.getAppSetting(applicationHomeVariable, "ISCASHBOX");
        isCustDisp = EpbCommonQueryUtility.getAppSetting(applicationHomeVariable, "ISCUSTDISP");
        appSettingDefPay = EpbCommonQueryUtility.getAppSetting(applicationHomeVariable, "DEFPAY");
        appSettingParsePayref = EpbCommonQueryUtility.getAppSetting(applicationHomeVariable, "PARSEPAYREF");
        ioPrintModelId = EpbCommonQueryUtility.getAppSetting(applicationHomeVariable, "IOMODELID");
        printModelIdSale = EpbCommonQueryUtility.getAppSetting(applicationHomeVariable, "PRINTFORMAT");
        
//GETTING THE PORT, COMMAND FOR CASH, PRINTER AND CUSTOMER DISPLAY
        
        PosIoModel posiomodel = (PosIoModel) EpbApplicationUtility.getSingleEntityBeanResult(PosIoModel.class
                            , "SELECT * FROM POS_IO_MODEL WHERE IOMODEL_ID = ? "
                            , Arrays.asList(new Object[]{ioPrintModelId}));
                    
        // When no row is found, only the four port and command fields and custDispType are reset.
        // Every other display field keeps its previous value, which is null on the first load.
        if (posiomodel != null) {
            
            // Null columns become "" so the port-name getters and other callers can trim without a
            // separate null check.
            printPort = posiomodel.getPrintPort() == null ? "" : posiomodel.getPrintPort();
            cashPort = posiomodel.getCashPort() == null ? "" : posiomodel.getCashPort();
            cashCommand = posiomodel.getCashCommand() == null ? "" : posiomodel.getCashCommand();
            custDispPort = posiomodel.getCustDispPort() == null ? "" : posiomodel.getCustDispPort();
            // The scanner and card ports are copied without a default and may be null. Their name
            // getters handle null.
            barCodeScannerCOMPort = posiomodel.getScannerPort();
            magneticCardScannerCOMPort = posiomodel.getCardPort();
            
            // A missing display type defaults to "1"; otherwise the column value is converted with
            // toString.
            custDispType = posiomodel.getCustDispType() == null ? "1" : posiomodel.getCustDispType().toString();
            
            custDispChangeCommand = posiomodel.getCustDispChangeCommand() == null ? "" : posiomodel.getCustDispChangeCommand();
            custDispChangeTitle = posiomodel.getCustDispChangeTitle() == null ? "" : posiomodel.getCustDispChangeTitle();
            // Unlike most fields here, the init command is copied as is and can be null.
            custDispInitCommand = posiomodel.getInitCommand();
            custDispComand1 = posiomodel.getCustDispComand1() == null ? "" : posiomodel.getCustDispComand1();
            custDispComand2 =posiomodel.getCustDispComand2() == null ? "" : posiomodel.getCustDispComand2();
            
            custDispLineSize = posiomodel.getCustDispLineSize() == null ? 20 : posiomodel.getCustDispLineSize().intValue();
            custDispPayCommand = posiomodel.getCustDispPayCommand() == null ? "" : posiomodel.getCustDispPayCommand();
            custDispPayTitle = posiomodel.getCustDispPayTitle() == null ? "" : posiomodel.getCustDispPayTitle();
            custDispPriceCommand = posiomodel.getCustDispPriceCommand() == null ? "" : posiomodel.getCustDispPriceCommand();
            custDispPriceTitle =posiomodel.getCustDispPriceTitle() == null ? "" : posiomodel.getCustDispPriceTitle();
            custDispTotalCommand = posiomodel.getCustDispTotalCommand() == null ? "" : posiomodel.getCustDispTotalCommand();
            custDispTotalTitle = posiomodel.getCustDispTotalTitle() == null ? "" : posiomodel.getCustDispTotalTitle();
            
            dispPriceCmd = posiomodel.getDispPriceCommand() == null ? "" : posiomodel.getDispPriceCommand();
            dispTotalCmd = posiomodel.getDispTotalCommand() == null ? "" : posiomodel.getDispTotalCommand();
            dispPayCmd = posiomodel.getDispPayCommand() == null ? "" : posiomodel.getDispPayCommand();
            dispChangeCmd = posiomodel.getDispChangeCommand() == null ? "" : posiomodel.getDispChangeCommand();
            dispComand1 = posiomodel.getDispComand1() == null ? "" : posiomodel.getDispComand1();
            dispComand2 = posiomodel.getDispComand2() == null ? "" : posiomodel.getDispComand2();
            custDispBlineComand = posiomodel.getCustDispBlineCommand() == null ? "" : posiomodel.getCustDispBlineCommand();
            custDispClineComand = posiomodel.getCustDispClineCommand() == null ? "" : posiomodel.getCustDispClineCommand();
            
        } else {
            
            printPort = "";
            cashPort = "";
            cashCommand = "";
            custDispPort = "";
            custDispType = "1";
        }    
        
        // Only active methods (STATUS_FLG "A") of this org are read, and only those whose remark
        // is one of the two SGNAEPUB values.
        List<Object> posPayMethods = LocalPersistence.getResultList(PosPayMethod.class
                , "SELECT PM_ID, REMARK FROM POS_PAY_METHOD WHERE ORG_ID = ? AND STATUS_FLG = ? AND REMARK IN (?, ?) "
                , new Object[]{orgId, "A", "SGNAEPUB","SGNAEPUB2"});
        
        
                    
        // Remark matching uses equals, so it is case-sensitive, and a row whose remark matches
        // neither value is skipped.
        if (posPayMethods != null && !posPayMethods.isEmpty()) {
            for (Object obj:posPayMethods)
            {
                if ("SGNAEPUB".equals(((PosPayMethod)obj).getRemark())) {
                    sgNaePubPayments.add(((PosPayMethod)obj).getPmId());
                }
                else if ("SGNAEPUB2".equals(((PosPayMethod)obj).getRemark())) {
                    sgNaePub2Payments.add(((PosPayMethod)obj).getPmId());
                }
            }
        }
        
    }//end of epbGetAppSetting ()
   
    //Parse and return COM port parameters 
    public COMPortParameters parseCOMPortParametersString (String comPortParametersString) {
        
        // Every failure in this method returns null rather than throwing, so callers must check
        // the result for null.
        if (comPortParametersString == null || comPortParametersString.equals(""))
            return null; //java.lang.NullPointerException
        
        StringTokenizer strTokenizer;
        // StringTokenizer skips empty tokens, so "9600//8/1/NONE/NONE" still yields five tokens
        // and parses the same as the single-slash form.
        strTokenizer = new StringTokenizer(comPortParametersString, "/"); 
        
        //Check COM port parameters number 
        if (strTokenizer.countTokens() != COM_PORT_PARAMETER_NUMBER) 
            return null; 
        
        // A fresh tokenizer is used to read the tokens in order from the first one.
        COMPortParameters comPortParas = new COMPortParameters();
        strTokenizer = new StringTokenizer(comPortParametersString, "/"); 
        //Baud Rate
        String strBaudRate = strTokenizer.nextToken();
        if (strBaudRate == null || strBaudRate.trim().equals("")) return null;
        // Each token is trimmed before the check, so " 9600 " is accepted. Any rate outside the
        // eight listed values, such as "14400", returns null.
        if (!strBaudRate.trim().equals("1200") && 
            !strBaudRate.trim().equals("2400") && 
            !strBaudRate.trim().equals("4800") && 
            !strBaudRate.trim().equals("9600") && 
            !strBaudRate.trim().equals("19200") && 
            !strBaudRate.trim().equals("38400") && 
            !strBaudRate.trim().equals("57600") && 
            !strBaudRate.trim().equals("115200") ) return null;
        // parseInt cannot fail here because the token has already been checked against the fixed
        // list of rates.
        comPortParas.setBaudRates(Integer.parseInt(strBaudRate.trim()));
        
        //Data Bits
        String strDataBits = strTokenizer.nextToken();
        if (strDataBits == null || strDataBits.trim().equals("")) return null;
        // The length check rejects padded forms such as "08", and only 5 to 8 pass.
        if (strDataBits.trim().length() != 1) return null;
        if (strDataBits.trim().equals("5")) comPortParas.setDataBits(5);
        else if (strDataBits.trim().equals("6")) comPortParas.setDataBits(6);
        else if (strDataBits.trim().equals("7")) comPortParas.setDataBits(7);
        else if (strDataBits.trim().equals("8")) comPortParas.setDataBits(8);
        else return null;
        
        //Stop Bits
        String strStopBits = strTokenizer.nextToken();
        if (strStopBits == null || strStopBits.trim().equals("")) return null;
        // The token "15" is stored as stop-bit code 3, and any other token besides "1" and "2"
        // returns null.
        if (strStopBits.trim().equals("1")) comPortParas.setStopBits(1);
        else if (strStopBits.trim().equals("2")) comPortParas.setStopBits(2);
        else if (strStopBits.trim().equals("15")) comPortParas.setStopBits(3);
        else return null;
        
        //Parity Schema
        String strParitySchema = strTokenizer.nextToken();
        if (strParitySchema == null || strParitySchema.trim().equals("")) return null;
        // Matching is case-insensitive. The codes are NONE 0, ODD 1, EVEN 2, MARK 3 and SPACE 4,
        // so SPACE and MARK are not in listing order.
        if (strParitySchema.trim().toUpperCase().equals("NONE")) comPortParas.setParitySchema(0);
        else if (strParitySchema.trim().toUpperCase().equals("ODD")) comPortParas.setParitySchema(1);
        else if (strParitySchema.trim().toUpperCase().equals("EVEN")) comPortParas.setParitySchema(2);
        else if (strParitySchema.trim().toUpperCase().equals("SPACE")) comPortParas.setParitySchema(4);
        else if (strParitySchema.trim().toUpperCase().equals("MARK")) comPortParas.setParitySchema(3);
        else return null;
        
        //Flow Control
        String strFlowControl = strTokenizer.nextToken();
        if (strFlowControl == null || strFlowControl.trim().equals("")) return null;
        // Exactly one flow control keyword is accepted, and it maps to 0, 1, 2, 4 or 8. Combined
        // values cannot be written in this format.
        if (strFlowControl.trim().toUpperCase().equals("NONE")) comPortParas.setFlowControl(0);
        else if (strFlowControl.trim().toUpperCase().equals("RTSCTS_IN")) comPortParas.setFlowControl(1);
        else if (strFlowControl.trim().toUpperCase().equals("RTSCTS_OUT")) comPortParas.setFlowControl(2);
        else if (strFlowControl.trim().toUpperCase().equals("XONXOFF_IN")) comPortParas.setFlowControl(4);
        else if (strFlowControl.trim().toUpperCase().equals("XONXOFF_OUT")) comPortParas.setFlowControl(8);
        else return null;       
        
        // For example, "9600/8/1/even/none" parses to baud 9600, data bits 8, stop bits 1, parity
        // 2 and flow control 0.
        return comPortParas;
        
    }
    
    
    /**
     * Parses the parameter string held in custDispPriceCommand. The result is null when the model
     * row gave "" for that command or when the parse fails.
     */
    public COMPortParameters getCashCOMPortParameters () {
        if (custDispPriceCommand == null)
            return null;//java.lang.NullPointerException
        return parseCOMPortParametersString (custDispPriceCommand);
    }
    
    /**
     * Parses the parameter string held in custDispTotalCommand, with the same null outcomes as the
     * other parameter getters.
     */
    public COMPortParameters getCustomerDisplayCOMPortParameters () {
        if (custDispTotalCommand == null)
            return null;//java.lang.NullPointerException
        return parseCOMPortParametersString (custDispTotalCommand);
    }
    
    /**
     * Parses the parameter string held in custDispPayCommand, with the same null outcomes as the
     * other parameter getters.
     */
    public COMPortParameters getBarCodeScannerCOMPortParameters () {
        if (custDispPayCommand == null)
            return null;//java.lang.NullPointerException
        return parseCOMPortParametersString (custDispPayCommand);
    }
    
    /**
     * Parses the parameter string held in custDispChangeCommand, with the same null outcomes as
     * the other parameter getters.
     */
    public COMPortParameters getMagneticCardScannerCOMPortParameters () {
        if (custDispChangeCommand == null)
            return null;//java.lang.NullPointerException
        return parseCOMPortParametersString (custDispChangeCommand);
    }
    
    /**
     * The name is trimmed and upper-cased, so "com3 " becomes "COM3". Only names starting with COM
     * are returned, so "LPT1" gives null.
     */
    public String getCashCOMPortName () {
        if (cashPort == null || cashPort.trim().equals(""))
            return null;//java.lang.NullPointerException
        if (cashPort.trim().toUpperCase().startsWith("COM"))
            return cashPort.trim().toUpperCase();
        else
            return null;//invalid comm port name
    }
    
    /**
     * Uses the same rule as the cash port: trimmed, upper-cased and accepted only with a COM
     * prefix. Blank or null returns null.
     */
    public String getCustomerDisplayCOMPortName () {
        if (custDispPort == null || custDispPort.trim().equals(""))
            return null;//java.lang.NullPointerException
        if (custDispPort.trim().toUpperCase().startsWith("COM"))
            return custDispPort.trim().toUpperCase();
        else
            return null;//invalid comm port name
    }
    
    /**
     * Uses the same COM-prefix rule for the scanner port, which is null when the model row had no
     * value or none was found.
     */
    public String getBarCodeScannerCOMPortName () {
        if (barCodeScannerCOMPort == null || barCodeScannerCOMPort.trim().equals("")) return null;//java.lang.NullPointerException
        if (barCodeScannerCOMPort.trim().toUpperCase().startsWith("COM")) return barCodeScannerCOMPort.trim().toUpperCase();
        else return null;//invalid comm port name
    }
    
    /**
     * Uses the same COM-prefix rule for the card reader port. Any text starting with COM, such as
     * "COMX", is returned unchanged apart from case and spacing.
     */
    public String getMagneticCardScannerCOMPortName () {
        if (magneticCardScannerCOMPort == null || magneticCardScannerCOMPort.trim().equals("")) return null;//java.lang.NullPointerException
        if (magneticCardScannerCOMPort.trim().toUpperCase().startsWith("COM")) return magneticCardScannerCOMPort.trim().toUpperCase();
        else
            return null;//invalid comm port name
    }
}
