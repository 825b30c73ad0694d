/*
 * Asks a PcmmLink for its firmware version and, when the version is below 11 and the user agrees,
 * streams an embedded S-record image to the device one line at a time. upload runs wholly on the
 * caller's thread. It starts a VERSION request and polls checkTimeout, then parses the reply and
 * shows a Yes/No dialog. After that it writes a fixed preamble, the image and a closing byte
 * sequence through the link's writer. The uploading flag and the linesSent counter are set around
 * that write phase, and linesSent drives the progress text in the given label. main only opens an
 * UploadFirmwareDialog.
 */
package pcmm;

import java.awt.Component;
import java.io.IOException;
import java.util.logging.Level;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

import sirius.AppState;
import sirius.WindowHelper;
import sirius.dialog.UploadFirmwareDialog;
import sirius.tools.Log;

/**
 * Each instance carries the state of one upload: uploading and linesSent are plain fields, so two
 * concurrent uploads on one instance would share them.
 */
public class UploadFirmware
{
    /**
     * Counts the newline-terminated image lines written in the current upload; it is reset to 0
     * before the preamble and shown as line:N in the label after each line.
     */
    private int linesSent;
    
    /**
     * Public flag that is true from the start of the preamble until the closing flush or an
     * IOException; it stays false on every early return.
     */
    public boolean uploading = false;
	
	/**
	 * Standalone entry point: it calls initComponents before pack, so pack sizes the created
	 * components, then shows the dialog and passes it to WindowHelper.close with a null second
	 * argument.
	 */
	public static void main(String[] argv)
    {
	  UploadFirmwareDialog dialog = new UploadFirmwareDialog(null);

	  dialog.initComponents();
	  
	  dialog.pack();
	  dialog.setVisible(true);
	  
	  WindowHelper.close(dialog, null);
    }
	
	/**
	 * Blocks the calling thread for the version poll, for the dialog and for about 200 ms per
	 * image line. The device must already be open, and gui must not be null because progress is
	 * written to it without a check; parent is only the owner of the confirmation dialog.
	 */
	public final void upload(PcmmLink device, Component parent, JLabel gui)
    {
      try
      {
    	// Used only in the closing sequence, where its value shifted right by 8 is sent as one
    	// write.
    	long sliderV = 32589123L;

        int versionNumber = 0;
        
        // The VERSION request is started before the query byte is written and flushed; the loop
        // below then waits on checkTimeout.
        device.startRequest(PcmmRequest.VERSION); 
        
        device.getWriter().write(0x69&0xFFFF);
        // The flush sends the single query byte at once instead of leaving it in the writer.
        device.getWriter().flush();

        int i = 0;
        // Polls at most 100 times with 10 ms sleeps, so the reply gets roughly one second; an
        // interrupt is only printed, and polling goes on.
        while( (device.checkTimeout()) && ( i < 100 ))
        {
          i++;
          try
          {
            Thread.sleep(10);
          }
          catch (InterruptedException ex)
          {
            ex.printStackTrace();
          }
        }
        
        // If checkTimeout still reports true after the poll, upload returns before anything else
        // is sent, and uploading stays false.
        if(device.checkTimeout()) //timeout
        {
          System.out.println("UploadFirmware:version - timeout when is reading version number:" + device.getVersion());
          return;
        }

        Log.logger.log(Level.INFO,"UploadFirmware::my version number:" + device.getVersion());
          
        // The version text from index 6 on must be a decimal integer: if the characters from index
        // 6 are 11, the result is 11. Non-digits there throw NumberFormatException, which the
        // IOException handler below does not catch.
        versionNumber = Integer.parseInt(device.getVersion().substring(6));
        Log.logger.log(Level.INFO,"UploadFirmware:versionNumber = " + versionNumber);
        
        // Versions 11 and above end here; version 10 or below goes on to ask the user.
        if(versionNumber >= 11) //jsme novyna, nemusime nic delat
        {
          System.out.println("UploadFirmware:version - actualy version installed");
          return;
        }
        
        // The button labels come from the translation table, so Yes and No follow the application
        // language; their order fixes the indices that the result is checked against.
        Object[] options =
        {
          AppState.getInstance().translate("Yes"),AppState.getInstance().translate("No")
        };
       
        // "No" (index 1) is the default button. Only choosing "Yes" (index 0) goes ahead; "No" and
        // closing the dialog (-1) cancel.
        int n = JOptionPane.showOptionDialog(parent,AppState.getInstance().translate("newVersionFirmware"),AppState.getInstance().translate("newVersionFirmware"),JOptionPane.YES_NO_CANCEL_OPTION,JOptionPane.QUESTION_MESSAGE,null,options,options[1]);
        if(n!=0)
        {
          return;
        }
          
        Log.logger.log(Level.INFO, "UploadFirmware:start");        
        
        // Cleared after the final message, or when an IOException ends the upload.
        uploading = true;
        linesSent = 0;
        device.getWriter().write(0x72&0xFFFF);//0x72 = 114

        // Each of the 2000 0x69 writes is flushed on its own, so they leave as separate flushes
        // rather than one buffered block; the 0x66 after them is not flushed and goes out with the
        // first image line's flush.
        for (int j = 0; j < 2000; j++)
        {
            device.getWriter().write(0x69&0xFFFF);
            device.getWriter().flush();
        }
        
        device.getWriter().write(0x66&0xFFFF);

        // firmware image in S-record format, sent line by line
        StringBuffer bootloader = new StringBuffer(10000);
        
        // Lines are sent in the order they are appended, so moving or dropping one changes what
        // the device receives; per the S-record format, each line carries its own checksum in its
        // last two hex digits.
        bootloader.append("S0220000687474703A2F2F737265636F72642E736F75726365666F7267652E6E65742F1D" + '\n');
        bootloader.append("S12300000C94BF000C94E0000C94E0000C94E0000C94E0000C94E0000C94E0000C94E000FD" + '\n');
        bootloader.append("S12300200C94E0000C9495010C94E0000C94E0000C94E0000C94E0000C94E0000C94E00006" +  '\n');
        bootloader.append("S12300400C94E2000C94E0000C94C1010C94E0000C94E0000C949F010C94E0000C94E000F8" +  '\n');
        bootloader.append("S12300600C94E0000C94E00065056205C702C702C70269056C0570057405C702C702C70228" +  '\n');
        bootloader.append("S1230080C702C702C702C702C702C702C702C702C702C702C702C702C7024D05C702C70243" +  '\n');
        bootloader.append("S12300A04705C805CB05C702B705C702C702BA05C702C702C702FD051306C702C702C702AC" +  '\n');

        bootloader.append("S12300C0C702C702C702C702C7028C05E205C7021606D705C7027905C7024A05C702C70205" +  '\n');
        bootloader.append("S12300E0C702C005C305C7025205C702D4059005BD05C702C702EA051006206E4F6E506FEC" +  '\n');
        bootloader.append("S1230100733A002077726974654F6E506F733A00206E4F6666506F733A00206F6E4275668B" +  '\n');
        bootloader.append("S12301206665725B726561644F6E506F735D3A00202C20697352756E6E696E673A00202C52" +  '\n');
        bootloader.append("S1230140206F6E4275666665725B726561644F6E506F735D203C2074433B002074433A0082" +  '\n');
        bootloader.append("S123016031310070636D6D20763131000A50434D4D207665727A6520312E312100001124EB" + '\n');

        bootloader.append("S12301801FBECFEFD4E0DEBFCDBF84B78093F60214BE11E0A0E0B1E0E0E7FEE002C00590CD" + '\n');
        bootloader.append("S12301A00D92A430B107D9F712E0A4E0B1E001C01D92A63FB107E1F70E942F020C943607A4" + '\n');
        
        bootloader.append("S12301C00C9400001F920F920FB60F9211242F933F934F935F936F937F938F939F93AF937C" + '\n');
        bootloader.append("S12301E0BF93EF93FF938091020120911E01882309F482C08091B1029091B202A091B30248" + '\n');
        bootloader.append("S1230200B091B4020196A11DB11D8093B1029093B202A093B302B093B402222369F0109202" + '\n');
        bootloader.append("S12302201E010196A11DB11D8093B1029093B202A093B302B093B40280910801882309F438" + '\n');
        
        bootloader.append("S123024063C060910A01662349F170911F01E72FF0E0EE0FFF1FEE0FFF1FE751FE4F208155" + '\n');
        bootloader.append("S12302603181428153818091B1029091B202A091B302B091B402281739074A075B0770F425" + '\n');
        bootloader.append("S1230280872F8F5F80931F01823310F010921F01615060930A018BB18F798BB960910901DA" + '\n');
        bootloader.append("S12302A0662391F170910F01E72FF0E0EE0FFF1FEE0FFF1FEF5DFE4F20813181428153817F" + '\n');
        bootloader.append("S12302C08091B1029091B202A091B302B091B402281739074A075B07B8F4872F8F5F80930F" + '\n');
        bootloader.append("S12302E00F01823310F010920F016150609309018BB180668BB908C0222319F088B1877C1D" + '\n');
        bootloader.append("S123030088B981E080931E01FF91EF91BF91AF919F918F917F916F915F914F913F912F91A5" + '\n');

        bootloader.append("S12303200F900FBE0F901F9018951F920F920FB60F9211240F900FBE0F901F9018951F924D" + '\n');
        bootloader.append("S12303400F920FB60F9211248F939F93EF93FF9380917800909179009093DB028093DA02E3" + '\n');
        bootloader.append("S1230360EAE7F0E08081877F808381E080930701FF91EF919F918F910F900FBE0F901F9038" + '\n');
        bootloader.append("S123038018951F920F920FB60F9211248F939F939091C6009093DC028091C00084FD07C06A" + '\n');
        bootloader.append("S12303A09093D902809120018460809320019F918F910F900FBE0F901F901895982F809162" + '\n');
        bootloader.append("S12303C00501803288F48F5F8093050180910401E82FF0E0EB54FD4F90838F5F809304013D" + '\n');
        bootloader.append("S12303E0803211F4109204010895982F809164008E7F8093640081E880937A008091030133" + '\n');
        bootloader.append("S1230400882311F0906401C0906C90937C0087EC80937A0080917A0084FFFCCF20917800DA" + '\n');
        bootloader.append("S123042040917900942F80E030E0282B392BC9010895982F809164008E7F8093640081E8F4" + '\n');
        bootloader.append("S123044080937A0080910301882311F0906401C0906C90937C008FEC80937A0008952F9294" + '\n');
        
        bootloader.append("S12304603F924F925F926F927F928F929F92AF92BF92CF92DF92EF92FF920F931F93A8956A" + '\n');
        bootloader.append("S123048083EC8093800091E090938100109289001092880084B1866084B914BC82E085BD20" + '\n');
        bootloader.append("S12304A01092C50084E18093C40088E98093C100109269001DBA1BBA90936E008091F40201" + '\n');
        bootloader.append("S12304C09091F5028F5F934031F08FEF93E0909389008093880082E68AB980E387B982E036" + '\n');
        bootloader.append("S12304E084B978942EE088E190E00FB6F894A895809360000FBE209360008091050180321E" + '\n');
        
        bootloader.append("S123050090F48F5F8093050180910401E82FF0E0EB54FD4F9EE290838F5F80930401803279" + '\n');
        bootloader.append("S123052011F410920401A89580910501803238F4E0910401F0E0EB54FD4F8EE280831092F3" + '\n');
        bootloader.append("S1230540040110920501109206018CE691E00E94DC0688B1877C806288B9DD24BB24B39454" + '\n');
        bootloader.append("S1230560CC24C3942DE4822E9DE6A92E8EE6982E01E8702E1FEC612EB0EC3B2EA0E42A2ED9" + '\n');
        
        bootloader.append("S1230580F5E65F2EE2E34E2E02C0DD24BB24909105019923B9F08091C00085FF13C0915077" + '\n');
        bootloader.append("S12305A09093050180910601E82FF0E0EB54FD4F90819093C6008F5F80930601803211F4CB" + '\n');
        bootloader.append("S12305C01092060180910701882351F06091DA027091DB0280E090E00E948E06109207010E" + '\n');
        bootloader.append("S12305E080910801882309F477C080911001882309F472C090910901993178F5809114017A" + '\n');
        
        bootloader.append("S1230600882389F4C092140180910501803248F58F5F8093050180910401E82FF0E0EB54FE" + '\n');
        bootloader.append("S1230620FD4F908212C09A30E0F4C0921301809105018032B0F48F5F8093050180910401F8" + '\n');
        bootloader.append("S1230640E82FF0E0EB54FD4F80828F5F80930401803239F41092040104C010921401109279" + '\n');
        bootloader.append("S1230660130190910A01993188F580911201882389F4C092120180910501803220F58F5F72" + '\n');
        
        bootloader.append("S12306808093050180910401E82FF0E0EB54FD4FA08212C09A30B8F4C092110180910501D0" + '\n');
        bootloader.append("S12306A0803288F48F5F8093050180910401E82FF0E0EB54FD4F80828F5F809304018032BF" + '\n');
        bootloader.append("S12306C011F410920401C092080106C0C09208011092120110921101A8958091200182FF95" + '\n');
        bootloader.append("S12306E056CF8B7F80932001BB2009F450C0DD2009F445C080911D018C3609F048CF80919A" + '\n');
        
        bootloader.append("S1230700D90290E0A0E0B0E020911501309116014091170150911801282B392B4A2B5B2B46" + '\n');
        bootloader.append("S12307202093150130931601409317015093180180911B018F5F80931B01843008F4ABC0C6" + '\n');
        
        bootloader.append("S123074023543544414F514009F053C080910501803208F01ACF8F5F8093050180910401B1" + '\n');
        bootloader.append("S1230760E82FF0E0EB54FD4F91E390838F5F80930401803209F009CF1092040106CF809166" + '\n');
        bootloader.append("S1230780D9028C3609F003CF80931D01FEC1DD2009F46CC160911D016F3650F46D3608F043" + '\n');
        bootloader.append("S12307A059C0613609F458C1653609F0F0CE04C0603709F0ECCE1FC06091D90270E080E0B4" + '\n');
        
        bootloader.append("S12307C090E00E948E0680910501803290F48F5F8093050180910401E82FF0E0EB54FD4F93" + '\n');
        bootloader.append("S12307E09CE290838F5F80930401803211F410920401DD24CCCE8091D90290E0209119013E" + '\n');
        
        bootloader.append("S123080030911A01282B392B30931A012093190180911B018F5F80931B01823028F41092DC" + '\n');
        bootloader.append("S1230820190120931A01B3CE822F90911A019C0194E02030390710F02FEF33E08091F40285" + '\n');
        bootloader.append("S12308409091F50228173907A1F23093890020938800CFCF7091D902872F90E0A0E0B0E033" + '\n');
        bootloader.append("S123086020911501309116014091170150911801282B392B4A2B5B2B20931501309316019D" + '\n');
        bootloader.append("S1230880409317015093180180911B018F5F80931B01843068F4B42FA32F922F88278093DB" + '\n');
        bootloader.append("S12308A0150190931601A0931701B09318016FCE843009F051C06D3609F590910A019333AF" + '\n');
        bootloader.append("S12308C0E0F480910B01E82FF0E0EE0FFF1FEE0FFF1FE751FE4F20833183428353838F5FA1" + '\n');
        bootloader.append("S12308E080930B019F5F90930A01C0920801823308F47FCF10920B017CCFFFCF6E3609F0EB" + '\n');
        
        bootloader.append("S123090078CF80910901823330F520910C01E22FF0E0EE0FFF1FEE0FFF1FEF5DFE4F809118" + '\n');
        bootloader.append("S1230920150190911601A0911701B091180180839183A283B3832F5F20930C0180910901E7" + '\n');
        bootloader.append("S12309408F5F80930901C0920801223308F451CF10920C014ECFFFCF6D36B1F580910D01BA" + '\n');
        bootloader.append("S1230960871761F180910501803288F48F5F8093050180910401E82FF0E0EB54FD4FA0828D" + '\n');
        
        bootloader.append("S12309808F5F80930401803211F41092040190910D0180910501803288F48F5F8093050174" + '\n');
        bootloader.append("S12309A080910401E82FF0E0EB54FD4F90838F5F80930401803211F4109204018091D90248" + '\n');
        bootloader.append("S12309C08F5F80930D0115CF6E36B1F580910E01871761F180910501803288F48F5F809380" + '\n');
        bootloader.append("S12309E0050180910401E82FF0E0EB54FD4F90828F5F80930401803211F4109204019091CE" + '\n');
        bootloader.append("S1230A000E0180910501803288F48F5F8093050180910401E82FF0E0EB54FD4F90838F5FEE" + '\n');
        bootloader.append("S1230A2080930401803211F4109204018091D9028F5F80930E01DDCE80910501803208F0D4" + '\n');
        
        bootloader.append("S1230A40D8CE8F5F8093050180910401E82FF0E0EB54FD4F5082C6CE8091D902813319F44A" + '\n');
        bootloader.append("S1230A60C092100194CD1092100191CD8091D90290E0FC01F097E934F10508F088CDEC5C15" + '\n');
        bootloader.append("S1230A80FF4FEE0FFF1F0590F491E02D0994BB24B3947DCD83E691E002C080E691E00E94A0" + '\n');
        bootloader.append("S1230AA0DC0675CD80E780931D0110921B0110921A011092190188B1877C806388B9DD24DE" + '\n');
        bootloader.append("S1230AC0D39465CD8BB1806602C08BB18F798BB95ECD88B1877C0BC088B1877C806107C0F7" + '\n');
        bootloader.append("S1230AE088B1877C806203C088B1877C806388B94ECD6091B1027091B2028091B302909156" + '\n');
        bootloader.append("S1230B00B4026093D5027093D6028093D7029093D802C0920201FFC021E620931D01CFCF03" + '\n');
        bootloader.append("S1230B201092B1021092B2021092B3021092B402C0920201C0926E00C092080180910501D0" + '\n');
        bootloader.append("S1230B40803208F024CD8F5F8093050180910401E82FF0E0EB54FD4F93E790838F5F8093D9" + '\n');
        bootloader.append("S1230B600401803209F013CD1092040110CD10926E000DCDC0926E000ACD1092080107CD5D" + '\n');
        bootloader.append("S1230B80A0921D0102C090921D0110921B0111C080910A0102C080910901642D681B609370" + '\n');
        bootloader.append("S1230BA01C01C0920801B4C01092C100FFCF50921D01109215011092160110921701109247" + '\n');
        bootloader.append("S1230BC018017DCF1092C100E0910001F09101010995DDCC809164008E7F80936400709212" + '\n');
        bootloader.append("S1230BE07A0080910301882321F021E420937C0014C081EC80937C0010C0809164008E7F50" + '\n');
        bootloader.append("S1230C008093640070927A0080910301882319F020927C0002C030927C0060927A00B7CCF7" + '\n');
        bootloader.append("S1230C2010920301B4CCC0920301B1CC8BE591E00E94DC066091D5027091D6028091D702C7" + '\n');
        bootloader.append("S1230C409091D8020E948E068EE391E00E94DC06EE24FF248701E0910F01F0E0EE0FFF1FD0" + '\n');
        
        bootloader.append("S1230C60EE0FFF1FEF5DFE4F20813181428153818091D5029091D602A091D702B091D802CC" + '\n');
        bootloader.append("S1230C80281739074A075B0728F431E0E32EF12C012D112DC801B7010E948E0680E391E0CC" + '\n');
        bootloader.append("S1230CA00E94DC066091080170E080E090E00E948E068AE191E00E94DC06E0910F01F0E0AB" + '\n');
        bootloader.append("S1230CC0EE0FFF1FEE0FFF1FEF5DFE4F60817181828193810E948E0680E191E00E94DC06CB" + '\n');
        bootloader.append("S1230CE060910A0170E080E090E00E948E0683E091E00E94DC0660910C0170E080E090E028" + '\n');
        bootloader.append("S1230D000E948E068AEF90E00E94DC066091090170E080E090E00E948E0639CCBF92CF9224" + '\n');
        
        bootloader.append("S1230D20DF92EF92FF920F931F936B017C016115710581059105E9F480E38093DD02BB24D6" + '\n');
        bootloader.append("S1230D40B394EB2DF0E0E452FD4F80810E94DE01BA94BB20B1F78AE00E94DE018DE00E9491" + '\n');
        bootloader.append("S1230D60DE011F910F91FF90EF90DF90CF90BF900895BB240B2D10E003521D4FC701B60131" + '\n');
        
        bootloader.append("S1230D802AE030E040E050E00E941407605DF8016083C701B6012AE030E040E050E00E9404" + '\n');
        bootloader.append("S1230DA01407C901DA016C017D01B394C114D104E104F104F9F6CDCF1F93CF93DF93EC01BB" + '\n');
        
        bootloader.append("S1230DC0FC018491882381F0182F08C0812F0E94DE012196FE011491112331F01A30B1F7FF" + '\n');
        bootloader.append("S1230DE08DE00E94DE01F2CFDF91CF911F910895CF93DF93EC018881882339F412C02196F8" + '\n');
        
        bootloader.append("S1230E000E94DE018881882361F08A30C1F78DE00E94DE01888121960E94DE0188818823F3" + '\n');
        bootloader.append("S1230E20A1F7DF91CF910895A1E21A2EAA1BBB1BFD010DC0AA1FBB1FEE1FFF1FA217B30737" + '\n');
        bootloader.append("S1230E40E407F50720F0A21BB30BE40BF50B661F771F881F991F1A9469F760957095809596" + '\n');
        bootloader.append("S1170E6090959B01AC01BD01CF010895F894FFCF003801014D" + '\n');

        // The last record is appended like the others, so it is counted and paced like any image
        // line.
        bootloader.append("S503007488" + '\n');
      
        // The whole image becomes one char array, which is sent one character at a time through
        // the writer.
        String content = bootloader.toString();

        char[] chars = content.toCharArray();

        for (int j = 0; j < chars.length; j++)
        {
          char c = chars[j];
          // Characters are written without a flush until a newline, so each record leaves in a
          // single flush.
          device.getWriter().write(c);

          if (c == '\n')
          {
            device.getWriter().flush();
            linesSent++;
            // The progress text is set from this thread; after N records the label reads line:N.
            gui.setText("line:" + linesSent);

            try
            {
              // A 200 ms pause after each record makes the image take about 0.2 s per line; an
              // interrupt is printed, and sending continues.
              Thread.sleep(200L);
            }
            catch (InterruptedException e)
            {
              e.printStackTrace();
            }
          }
        }
        device.getWriter().flush();
        
        //final msg
  	  device.getWriter().write(0x4c&0xFFFF);
		device.getWriter().write(0x6c&0xFFFF);
		
		// The closing sequence after the last record is 0x4c and 0x6c, then 0x001 and 0x1F1, then
		// the shifted sliderV, then 0x043 and 0x036, with one flush at the end; the 0xFFFF masks
		// leave every constant here unchanged, since all are below 0x10000.
		device.getWriter().write(0x001&0xFFFF);
        device.getWriter().write(0x1F1&0xFFFF);
        // (byte) 8 is just 8, so the shift gives 32589123 >> 8 = 127301, and the mask keeps its
        // low 16 bits, 61765.
        device.getWriter().write((int)(sliderV >> (byte) 8)&0xFFFF); 
        device.getWriter().write(0x043&0xFFFF); //"C"
        device.getWriter().write(0x036&0xFFFF); //"6"
        device.getWriter().flush();
        uploading = false;
      }
      catch (IOException ex)
      {
         // The upload stops at whichever write failed, so the rest of the image and the closing
         // sequence are not sent; only the stack trace reports the failure.
         ex.printStackTrace();
         uploading = false;
      }
      
    }   
}
