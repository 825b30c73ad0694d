package sirius.biofeedback;

import java.awt.event.ActionEvent;
import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import netbeans.sirius.dialog.InterfaceSoundMarket;
import netbeans.sirius.dialog.SoundMarket;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import sirius.AppState;
import sirius.WindowHelper;
import sirius.model.SongListModel;
import sirius.tools.Log;

/**
 * Ovladaci trida SoundMarket dialogu pro stahovani zvukovych pozadi ze serveru.
 */
public class SoundMarketCtrl implements InterfaceSoundMarket
{
  private SoundMarket dialog;
  private SongListModel localList;
  private SongListModel serverList;
  private boolean downloading = false;
  private int[] selectedServerIndices;
  private ArrayList selectedServerItems;
  private Downloader downloader = null;


  public SoundMarketCtrl()
  {
  }

  /**
   * Vrati DOM (datovy model) zakladniho xml dokumentu pro vyber zvukovych pozadi
   * @param content [String[]] obsah xml 
   * @return [Document] wrapper xml dokumentu
   */
  private static Document parseSongXml(String[] content)
  {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < content.length; i++)
    {
      if (content[i] != null)
        sb.append(content[i]);
    }

    String str = sb.toString();

    ByteArrayInputStream b = null;
    try
    {
      b = new ByteArrayInputStream(str.getBytes("UTF-8"));
    }
    catch (UnsupportedEncodingException ex)
    {
      ex.printStackTrace();
      return null;
    }

    Document doc = null;
    try
    {
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      // zakaz nacitani externich entit a DTD
      dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
      dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      DocumentBuilder db = dbf.newDocumentBuilder();
      doc = db.parse(b);

      doc.getDocumentElement().normalize();

      System.out.println("Root element " + doc.getDocumentElement().getNodeName());
      NodeList nodeLst = doc.getElementsByTagName("song");
      System.out.println("Information of all songs");

      for (int s = 0; s < nodeLst.getLength(); s++)
      {
        Node fstNode = nodeLst.item(s);
        if (fstNode.getNodeType() == Node.ELEMENT_NODE)
        {
          Element fstElmnt = (Element) fstNode;
          NodeList fstNmElmntLst = fstElmnt.getElementsByTagName("file");
          // A song without a file element throws here. The catch below ends the listing, and the
          // parsed document is still returned.
          Element fstNmElmnt = (Element) fstNmElmntLst.item(0);
          System.out.println("file : " + fstNmElmnt.getAttribute("dir"));


          NodeList last = fstElmnt.getElementsByTagName("name");
          for (int tag = 0; tag < last.getLength(); tag++)
          {
            Element fstNmElmnt2 = (Element) last.item(0);
            System.out.println("name : " + fstNmElmnt2.getAttribute("name") + " lang = " + fstNmElmnt2.getAttribute("lang"));
          }
        }

      }

    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }

    return doc;
  }

  /**
   * Otevre a zobrazi dialog pro vyber zvukovych pozadi.
   */
  public final void open()
  {
    // The local list is read from bg.xml and the server list from the downloaded XML.
    dialog = new SoundMarket(null, true, this);
    dialog.setTitle(AppState.getMessages().getText("DownloadFromServer"));
    Document doc = parseSongXml(URLTools.downloadBgXml());

    this.localList = new SongListModel("bg.xml", false);
    this.serverList = new SongListModel(doc, false);
    // The two lists are linked both ways so that moveItem() can move an element into the other
    // list.
    localList.setOtherList(serverList);
    serverList.setOtherList(localList);
    localList.load();

    dialog.jListMyPC.setModel(localList);
    dialog.jListMyPC.setSelectedIndex(0);
    dialog.jListMyPC.addMouseListener(new SoundMarketClickListener(this));

    dialog.jListServer.setModel(serverList);
    dialog.jListServer.setSelectedIndex(0);
    dialog.jListServer.addMouseListener(new SoundMarketMouseListener(this));
    dialog.jLabelDownloadInfo.setVisible(false);

    dialog.addWindowListener(new SoundMarketWindowListener(this));


    WindowHelper.placeWindow(dialog,null);

    dialog.setVisible(true);

  }

  /**
   * Zobrazi dialog s volbou zvukovych trackum k downloadu ze serveru.
   * @param modal [boolean] 
   */
  public final void showDialog(boolean modal)
  {
    dialog.setVisible(true);
  }

  /**
   * Zavre dilog pro vyber zvukovych trackum  k downloadu ze serveru.
   */
  protected final void hide()
  {
    dialog.setVisible(false);
  }

  /**
   * Pocatecni metoda
   * @param args [String[]] parametry prikazove radky
   */
  public static void main(String args[])
  {

  }

  /**
   * Akce pro tlacitko smazani polozky s listu lokalne ulozenych zvukovych pozadi ve vyberovem dialogu.
   * @param event [ActionEvent] udalost volani smnazani polozky z listbox (listu lokalne ulozenych zvukovych pozadi ve vyberovem dialogu)
   */
  public void delete(ActionEvent event)
  {
    // Does nothing when the local list is empty or no item is selected.
    if (localList.getSize() == 0 || dialog.jListMyPC.isSelectionEmpty())
    {
      Log.logger.log(Level.INFO, "lsbm.getSize() == 0");
      return;
    }
    int[] selIndex = dialog.jListMyPC.getSelectedIndices();

    Log.logger.log(Level.INFO, "selected index = " + selIndex[0]);
    List keys = new ArrayList();
    List elem = new ArrayList();
    // All elements are collected before any move, so each move gets the element the user selected.
    for (int i = 0; i < selIndex.length; i++)
    {
      keys.add(localList.getKey(selIndex[i]));
      elem.add(localList.getElement(selIndex[i]));
    }

    Log.logger.log(Level.INFO, "size left = " + localList.getSize() + ", size right = " + serverList.getSize());

    for (int i = 0; i < selIndex.length; i++)
    {
      localList.moveItem((Element) elem.get(i), selIndex[i]);
    }

    Log.logger.log(Level.INFO, "size left = " + localList.getSize() + ", size right = " + serverList.getSize());


    Log.logger.log(Level.INFO, "el(0) left = " + localList.getElementAt(0));
    // Both lists are refreshed and their selection reset to the first row after the move.
    dialog.jListMyPC.updateUI();
    dialog.jListServer.updateUI();
    dialog.jListMyPC.invalidate();
    dialog.jListServer.invalidate();
    dialog.jListMyPC.repaint();
    dialog.jListServer.repaint();
    dialog.jListServer.setSelectedIndex(0);

    dialog.jListMyPC.setSelectedIndex(0);


    dialog.repaint();


  }

  /**
   * Zahaji proces nahravani (downloadu) vybranych zvukovych trackum vybranych v listbox dialogu,
   * pripadne probihajici download zrusi.
   * @param event [ActionEvent] udalost zahajeni downloadu
   */
  public void download(ActionEvent event)
  {

    // The same button cancels a running download and restores its label.
    if (downloading)
    {
      updateDownloadButton(1);
      downloading = false;
      if (downloader != null)
        downloader.cancel(true);

      return;
    }

    if (serverList.getSize() == 0 || dialog.jListServer.isSelectionEmpty())
    {
      Log.logger.log(Level.INFO, "lsbmServer.getSize() == 0");
      return;
    }
    this.selectedServerIndices = dialog.jListServer.getSelectedIndices();

    // At least one server item is selected here.
    Log.logger.log(Level.INFO, "selected index = " + selectedServerIndices[0]);
    List keys = new ArrayList();
    this.selectedServerItems = new ArrayList();
    int sum = 0;
    for (int i = 0; i < selectedServerIndices.length; i++)
    {
      // The summed file sizes become the progress bar maximum, so setProgress() values must use
      // the same unit.
      sum += serverList.getFileSize(this.selectedServerIndices[i]);

      keys.add(serverList.getKey(this.selectedServerIndices[i]));
      selectedServerItems.add(serverList.getElement(this.selectedServerIndices[i]));
    }
    Log.logger.log(Level.INFO, "Sumary of size = " + sum);

    dialog.jLabelDownloadInfo.setVisible(true);
    dialog.jLabelDownloadInfo.updateUI();
    dialog.jProgressBar1.setMaximum(sum);
    downloader = new Downloader(dialog.jLabelDownloadInfo, URLTools.getHost() + "getfile.jsp?ct=audio/mp3&dname=bfsounds&fname=", keys, "bgsounds", this);
    downloader.start();
    downloading = true;

    updateDownloadButton(2);

    return;
  }

  /**
   * Zmena textu na tlacitku downloadu vybranych zvukovych trackum. (tlacitko se pouziva na zahajeni a zruseni downloadu
   * @param mode [int] cislo rezimu zde v rozsahu 1 - 2.
   */
  private void updateDownloadButton(int mode)
  {

    // Mode 1 shows the download label and mode 2 the cancel label; any other value changes
    // nothing.
    if (mode == 1)
      dialog.jButtonDownload.setText("<< " + AppState.getMessages().getText("Download"));
    if (mode == 2)
      dialog.jButtonDownload.setText(AppState.getMessages().getText("Cancel"));
  }

  /**
   * Akce pro tlacitko OK dialogu
   * @param event [ActionEvent] udalost volani
   */
  public void ok(ActionEvent event)
  {
    dialog.setVisible(false);
  }

  /**
   * Dokonci stahovani: presune stazene polozky ze seznamu serveru do lokalniho seznamu a obnovi dialog.
   */
  public final void finishDownload()
  {
    // Acts only while downloading is still set, so a cancelled download moves nothing.
    if (downloading)
    {
      downloading = false;

      Log.logger.log(Level.INFO, "size left = " + localList.getSize() + ", size right = " + serverList.getSize());
      for (int i = 0; i < selectedServerIndices.length; i++)
      {
        // Moves the downloaded items into the local list, using the indices saved when the
        // download started.
        serverList.moveItem((Element) selectedServerItems.get(i), selectedServerIndices[i]);
      }

      Log.logger.log(Level.INFO, "size left = " + localList.getSize() + ", size right = " + serverList.getSize());


      Log.logger.log(Level.INFO, "el(0) left = " + localList.getElementAt(0));
      dialog.jListMyPC.updateUI();
      dialog.jListServer.updateUI();
      dialog.jListMyPC.invalidate();
      dialog.jListServer.invalidate();
      dialog.jListMyPC.repaint();
      dialog.jListServer.repaint();
      dialog.jListServer.setSelectedIndex(0);

      dialog.jListMyPC.setSelectedIndex(0);


      dialog.repaint();
      updateDownloadButton(1);
    }

  }

  /**
   * Nastavi hodnotu ukazatele prubehu stahovani.
   * @param val [int] nova hodnota ukazatele prubehu
   */
  public final void setProgress(int val)
  {
    dialog.jProgressBar1.setValue(val);
  }

}
