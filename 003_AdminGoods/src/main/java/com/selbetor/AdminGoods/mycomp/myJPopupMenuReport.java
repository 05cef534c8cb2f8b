/*
 * Builds a Swing popup menu of printable reports for a trade document and decides which reports it
 * shows. Clicking a report item opens a myBrowser on a "doc/trade/..." path with four more values:
 * a document reference, a shop value, a variant number and a final flag. One constructor fixes the
 * document id and asks for a shop through frmShopNum before each report. The other reads the
 * document id and shop string from fields that settype(String,int,String) updates. After any type
 * or document change, redrowline sets each item's visibility from the per-type bvis tables and a
 * flag read from loadini, or shows only the placeholder item while the document id is "-1".
 */
package com.selbetor.AdminGoods.mycomp;

import com.selbetor.AdminGoods.Main.frmInvoice;
import com.selbetor.AdminGoods.Main.frmLogo;
import com.selbetor.AdminGoods.Main.frmMain;
import com.selbetor.AdminGoods.Main.frmShopNum;
import com.selbetor.func.INIFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class myJPopupMenuReport extends JPopupMenu {
	private static final long serialVersionUID = 1L;

	/**
	 * Placeholder item that is visible only while icurinv is "-1". Only the second constructor
	 * adds it to the menu, but redrowline toggles it in both modes.
	 */
	private JMenuItem jrep0=new JMenuItem("Необходимо выбрать накладную");
	
	// Each bvis array holds, per document type (icurtype), whether the report item is shown
	private JMenuItem jrep11=new JMenuItem("Накладная в ценах продажи");		
	/**
	 * Shown for types 10 to 17, 20, 21 and 25. For icurtype 22, bvis11[22] is false, so the item
	 * stays hidden whatever loadini says.
	 */
	private boolean bvis11[]={false,false,false,false,false,false,false,false,false,false,true,true,true,true,true,true,true,true,false,false,true,true,false,false,false,true};	
	private JMenuItem jrep12=new JMenuItem("Накладная в закупочных ценах");	
	/**
	 * Same types as bvis11 except 25, which is false here and in bvis13 and bvis15.
	 */
	private boolean bvis12[]={false,false,false,false,false,false,false,false,false,false,true,true,true,true,true,true,true,true,false,false,true,true,false,false,false,false};	
	private JMenuItem jrep13=new JMenuItem("Полная накладная с маржой");	
	private boolean bvis13[]={false,false,false,false,false,false,false,false,false,false,true,true,true,true,true,true,true,true,false,false,true,true,false,false,false,false};	
	private JMenuItem jrep14=new JMenuItem("Накладная производства");	
	/**
	 * Only index 22 is true, so this item appears for type 22 alone; its listener uses the note2
	 * path rather than note.
	 */
	private boolean bvis14[]={false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,true,false,false,false};	
	private JMenuItem jrep15=new JMenuItem("Полная накладная");	
	private boolean bvis15[]={false,false,false,false,false,false,false,false,false,false,true,true,true,true,true,true,true,true,false,false,true,true,false,false,false,false};	
	private JMenuItem jrep16=new JMenuItem("Акт заказа");	
	/**
	 * Only index 23 is true; the listener uses the note3 path.
	 */
	private boolean bvis16[]={false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,true,false,false};	
	
	private JMenuItem jrep17=new JMenuItem("Полная накладная в ед. из. поставщика");
	/**
	 * Only index 10 is true; the listener uses the note4 path.
	 */
	private boolean bvis17[]={false,false,false,false,false,false,false,false,false,false,true,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false};
	
	/**
	 * Slots for up to 11 price-label items, indexes 0 to 10 matching conf.bCennic and
	 * conf.sCennic. A slot is created only when its bCennic flag is true, so the other slots stay
	 * null, and every loop over this array checks that flag before touching a slot.
	 */
	private JMenuItem jrep3[]=new JMenuItem[11];	
	/**
	 * One table governs every jrep3 item together, and its entries equal those of bvis11.
	 */
	private boolean bvis3[]={false,false,false,false,false,false,false,false,false,false,true,true,true,true,true,true,true,true,false,false,true,true,false,false,false,true};
	private JMenuItem jrep4=new JMenuItem("Акт переоценки");	
	/**
	 * True for types 10, 11, 13, 14 and 15 only.
	 */
	private boolean bvis4[]={false,false,false,false,false,false,false,false,false,false,true,true,false,true,true,true,false,false,false,false,false,false,false,false,false,false};	
	
	private JMenuItem jrep8=new JMenuItem("Счет-фактура");	
	/**
	 * bvis8 and bvis9 are both true for type 14 alone.
	 */
	private boolean bvis8[]={false,false,false,false,false,false,false,false,false,false,false,false,false,false,true,false,false,false,false,false,false,false,false,false,false,false};
	private JMenuItem jrep9=new JMenuItem("Товарная накладная");	
	private boolean bvis9[]={false,false,false,false,false,false,false,false,false,false,false,false,false,false,true,false,false,false,false,false,false,false,false,false,false,false};
	private JMenuItem jrep71=new JMenuItem("Инвентаризационная опись");	
	/**
	 * bvis71 to bvis75 are identical and true for type 16 only.
	 */
	private boolean bvis71[]={false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,true,false,false,false,false,false,false,false,false,false};
	private JMenuItem jrep72=new JMenuItem("Инвентаризационная опись(2)");	
	private boolean bvis72[]={false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,true,false,false,false,false,false,false,false,false,false};
	
	private JMenuItem jrep73=new JMenuItem("Инвентаризационная опись(3)");
	private boolean bvis73[]={false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,true,false,false,false,false,false,false,false,false,false};
	private JMenuItem jrep74=new JMenuItem("Лист несоответствия");	
	private boolean bvis74[]={false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,true,false,false,false,false,false,false,false,false,false};
	private JMenuItem jrep75=new JMenuItem("Сличительная ведомость");	
	private boolean bvis75[]={false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,true,false,false,false,false,false,false,false,false,false};
	
	private JMenuItem jrep51=new JMenuItem("Отчет ТОРГ-13(до)");	
	/**
	 * bvis51 and bvis52 are true for types 11 and 13.
	 */
	private boolean bvis51[]={false,false,false,false,false,false,false,false,false,false,false,true,false,true,false,false,false,false,false,false,false,false,false,false,false,false};
	private JMenuItem jrep52=new JMenuItem("Отчет ТОРГ-13");	
	private boolean bvis52[]={false,false,false,false,false,false,false,false,false,false,false,true,false,true,false,false,false,false,false,false,false,false,false,false,false,false};
	
	private JMenuItem jrep6=new JMenuItem("Отчет ТОРГ-16");	
	/**
	 * bvis6, bvis61 and bvis62 are identical: true for types 12, 16, 20 and 21.
	 */
	private boolean bvis6[]={false,false,false,false,false,false,false,false,false,false,false,false,true,false,false,false,true,false,false,false,true,true,false,false,false,false};	
	private JMenuItem jrep61=new JMenuItem("Акт о порче(Лист 1)");	
	private boolean bvis61[]={false,false,false,false,false,false,false,false,false,false,false,false,true,false,false,false,true,false,false,false,true,true,false,false,false,false};	
	private JMenuItem jrep62=new JMenuItem("Акт о порче(Лист 2)");	
	private boolean bvis62[]={false,false,false,false,false,false,false,false,false,false,false,false,true,false,false,false,true,false,false,false,true,true,false,false,false,false};
	
	private JMenuItem jrep10=new JMenuItem("Акт о пересортице");	
	/**
	 * True for type 17 only.
	 */
	private boolean bvis10[]={false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,true,false,false,false,false,false,false,false,false};
	private JMenuItem jrep7=new JMenuItem("Калькуляционная карточка");
	/**
	 * bvis7 and bvis77 are true for type 22 only, the same type as bvis14.
	 */
	private boolean bvis7[]={false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,true,false,false,false};
	private JMenuItem jrep77=new JMenuItem("Калькуляционная карточка(2)");
	private boolean bvis77[]={false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,true,false,false,false};

	private JMenuItem jrep24=new JMenuItem("Акт внутреннего перемещения");	
	/**
	 * True for type 24 only.
	 */
	private boolean bvis24[]={false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,true,false};




	/**
	 * Index into every bvis table, so it must lie in 0 to 25 whenever redrowline takes its second
	 * branch; otherwise the array read throws ArrayIndexOutOfBoundsException. In the second
	 * constructor it stays 0 until a settype call sets it.
	 */
	private int icurtype;
	/**
	 * Selects the last myBrowser argument in the first mode: "2" when true, "1" when false.
	 * Listeners read it at click time, so settype(int,boolean) also affects listeners registered
	 * earlier.
	 */
	private boolean bAfter=false;
	/**
	 * Document id as text; "-1" makes redrowline hide every report and show jrep0. Only the second
	 * constructor's listeners put it into the doc parameter.
	 */
	private String icurinv="-1";
	/**
	 * Shop number last returned by ShopNum.ShowOne, shared and overwritten by every first-mode
	 * click; -1 marks a dropped choice.
	 */
	private int iShopNm;
	/**
	 * Source of the per-report flags read in redrowline. It is taken from frm and must be non-null
	 * before redrowline runs.
	 */
	public INIFile loadini=null;
	/**
	 * Shop value passed unchanged to myBrowser by second-mode listeners; empty until
	 * settype(String,int,String) sets it.
	 */
	private String iShopp="";
	/**
	 * Supplies bCennic and sCennic, which decide which jrep3 slots exist and what captions they
	 * carry.
	 */
	private myGetConfig conf;
	/**
	 * Shop picker, created only by the first constructor; it stays null in the second mode, whose
	 * listeners never use it.
	 */
	private frmShopNum ShopNum;
	
	/**
	 * First mode: iddesk is fixed into every doc parameter, and each click asks for a shop first.
	 * For example, with iddesk 42, shop 3 picked and bAfter true, clicking jrep13 opens
	 * myBrowser(frm, "doc/trade/note", "&doc=42:1", "3", "3", "2").
	 */
	public myJPopupMenuReport(int iddesk,frmLogo frm0,final frmMain frm,int i){
		icurtype=i;
		// loadini and conf must be set here, before the loops and redrowline below read them.
		loadini=frm.loadini;
		conf=frm.localConf;
		ShopNum=new frmShopNum(frm0,frm,false,true);
		
		

		jrep11.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The shop is asked on each click rather than once, so successive reports may
				// target different shops.
				iShopNm=ShopNum.ShowOne(-1);
				// -1 means no shop was chosen; returning here skips both vSaveTitle and the
				// browser.
				if (iShopNm==-1) return;				
				
				frm.vSaveTitle();
				// The fifth argument picks the note variant: "1" here, and "2", "3" and "4" for
				// jrep12, jrep13 and jrep15, which share this path.
				new myBrowser(frm,"doc/trade/note","&doc="+String.valueOf(iddesk)+":1",String.valueOf(iShopNm),"1",(bAfter?"2":"1"));
			}
		});
		jrep12.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				iShopNm=ShopNum.ShowOne(-1);
				if (iShopNm==-1) return;							
				
				frm.vSaveTitle();
				new myBrowser(frm,"doc/trade/note","&doc="+String.valueOf(iddesk)+":1",String.valueOf(iShopNm),"2",(bAfter?"2":"1"));							
			}
		});
		jrep13.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				iShopNm=ShopNum.ShowOne(-1);
				if (iShopNm==-1) return;							
				
				frm.vSaveTitle();
				new myBrowser(frm,"doc/trade/note","&doc="+String.valueOf(iddesk)+":1",String.valueOf(iShopNm),"3",(bAfter?"2":"1"));							
			}
		});
		jrep14.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				iShopNm=ShopNum.ShowOne(-1);
				if (iShopNm==-1) return;							
				
				frm.vSaveTitle();
				new myBrowser(frm,"doc/trade/note2","&doc="+String.valueOf(iddesk)+":1",String.valueOf(iShopNm),"1",(bAfter?"2":"1"));							
			}
		});
		jrep15.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				iShopNm=ShopNum.ShowOne(-1);
				if (iShopNm==-1) return;							
				
				frm.vSaveTitle();
				new myBrowser(frm,"doc/trade/note","&doc="+String.valueOf(iddesk)+":1",String.valueOf(iShopNm),"4",(bAfter?"2":"1"));							
			}
		});
		jrep16.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				iShopNm=ShopNum.ShowOne(-1);
				if (iShopNm==-1) return;							
				
				frm.vSaveTitle();
				new myBrowser(frm,"doc/trade/note3","&doc="+String.valueOf(iddesk)+":1",String.valueOf(iShopNm),"1",(bAfter?"2":"1"));							
			}
		});
		jrep17.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				iShopNm=ShopNum.ShowOne(-1);
				if (iShopNm==-1) return;							
				
				frm.vSaveTitle();
				new myBrowser(frm,"doc/trade/note4","&doc="+String.valueOf(iddesk)+":1",String.valueOf(iShopNm),"1",(bAfter?"2":"1"));							
			}
		});
		
		
		// The loop variable is i1 because i is already the constructor's parameter, and Java
		// forbids redeclaring it in this scope.
		for(int i1=0;i1<=10;i1++){
			if (conf.bCennic[i1]){
				// ii copies the loop index into a final local so the anonymous listener can
				// capture it. The slot index becomes the variant argument, e.g. slot 4 opens
				// "doc/trade/cen" with "4".
				final int ii=i1;
				jrep3[i1]=new JMenuItem(conf.sCennic[i1]);
				jrep3[i1].addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {				
						iShopNm=ShopNum.ShowOne(-1);
						if (iShopNm==-1) return;							
						
						frm.vSaveTitle();
						new myBrowser(frm,"doc/trade/cen","&doc="+String.valueOf(iddesk)+":1",String.valueOf(iShopNm),String.valueOf(ii),(bAfter?"2":"1"));
					}
				});
			}
		}
		jrep4.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				iShopNm=ShopNum.ShowOne(-1);
				if (iShopNm==-1) return;							
				
				frm.vSaveTitle();
				new myBrowser(frm,"doc/trade/revaluationact","&doc="+String.valueOf(iddesk)+":1",String.valueOf(iShopNm),"1",(bAfter?"2":"1"));
			}
		});
		jrep51.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				iShopNm=ShopNum.ShowOne(-1);
				if (iShopNm==-1) return;							
				
				frm.vSaveTitle();
				// jrep51 and jrep52 share the noteinside path and differ only in variant "1"
				// versus "2". jrep6, jrep61 and jrep62 do the same with rejectionreport and
				// variants "1" to "3".
				new myBrowser(frm,"doc/trade/noteinside","&doc="+String.valueOf(iddesk)+":1",String.valueOf(iShopNm),"1",(bAfter?"2":"1"));
			}
		});
		jrep52.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				iShopNm=ShopNum.ShowOne(-1);
				if (iShopNm==-1) return;							
				
				frm.vSaveTitle();
				new myBrowser(frm,"doc/trade/noteinside","&doc="+String.valueOf(iddesk)+":1",String.valueOf(iShopNm),"2",(bAfter?"2":"1"));
			}
		});
		jrep6.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				iShopNm=ShopNum.ShowOne(-1);				
				if (iShopNm==-1) return;							
				
				frm.vSaveTitle();
				new myBrowser(frm,"doc/trade/rejectionreport","&doc="+String.valueOf(iddesk)+":1",String.valueOf(iShopNm),"1",(bAfter?"2":"1"));
			}
		});
		jrep61.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				iShopNm=ShopNum.ShowOne(-1);				
				if (iShopNm==-1) return;							
				
				frm.vSaveTitle();
				new myBrowser(frm,"doc/trade/rejectionreport","&doc="+String.valueOf(iddesk)+":1",String.valueOf(iShopNm),"2",(bAfter?"2":"1"));
			}
		});
		jrep62.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				iShopNm=ShopNum.ShowOne(-1);		
				if (iShopNm==-1) return;							
				
				frm.vSaveTitle();
				new myBrowser(frm,"doc/trade/rejectionreport","&doc="+String.valueOf(iddesk)+":1",String.valueOf(iShopNm),"3",(bAfter?"2":"1"));
			}
		});
		jrep71.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				iShopNm=ShopNum.ShowOne(-1);				
				if (iShopNm==-1) return;							
				
				frm.vSaveTitle();
				// The inv path is shared by jrep71, jrep72, jrep74 and jrep75 with variants "1" to
				// "4" in that order, while jrep73 uses invkz instead.
				new myBrowser(frm,"doc/trade/inv","&doc="+String.valueOf(iddesk)+":1",String.valueOf(iShopNm),"1",(bAfter?"2":"1"));							
			}
		});
		jrep72.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				iShopNm=ShopNum.ShowOne(-1);			
				if (iShopNm==-1) return;							
				
				frm.vSaveTitle();
				new myBrowser(frm,"doc/trade/inv","&doc="+String.valueOf(iddesk)+":1",String.valueOf(iShopNm),"2",(bAfter?"2":"1"));
			}
		});
		
		jrep73.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				iShopNm=ShopNum.ShowOne(-1);			
				if (iShopNm==-1) return;							
				
				frm.vSaveTitle();
				new myBrowser(frm,"doc/trade/invkz","&doc="+String.valueOf(iddesk)+":1",String.valueOf(iShopNm),"1",(bAfter?"2":"1"));							
			}
		});
		jrep74.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				iShopNm=ShopNum.ShowOne(-1);
				if (iShopNm==-1) return;							
				
				frm.vSaveTitle();
				new myBrowser(frm,"doc/trade/inv","&doc="+String.valueOf(iddesk)+":1",String.valueOf(iShopNm),"3",(bAfter?"2":"1"));							
			}
		});
		jrep75.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				iShopNm=ShopNum.ShowOne(-1);						
				if (iShopNm==-1) return;							
				
				frm.vSaveTitle();
				new myBrowser(frm,"doc/trade/inv","&doc="+String.valueOf(iddesk)+":1",String.valueOf(iShopNm),"4",(bAfter?"2":"1"));
			}
		});
		
		jrep8.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				iShopNm=ShopNum.ShowOne(-1);			
				if (iShopNm==-1) return;							
				
				frm.vSaveTitle();
				new myBrowser(frm,"doc/trade/factura","&doc="+String.valueOf(iddesk)+":1",String.valueOf(iShopNm),"1",(bAfter?"2":"1"));						
			}
		});
		jrep9.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				iShopNm=ShopNum.ShowOne(-1);			
				if (iShopNm==-1) return;							
				
				frm.vSaveTitle();
				new myBrowser(frm,"doc/trade/waybill","&doc="+String.valueOf(iddesk)+":1",String.valueOf(iShopNm),"1",(bAfter?"2":"1"));								
			}
		});
		jrep10.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				iShopNm=ShopNum.ShowOne(-1);			
				if (iShopNm==-1) return;							
				
				frm.vSaveTitle();
				new myBrowser(frm,"doc/trade/remixact","&doc="+String.valueOf(iddesk)+":1",String.valueOf(iShopNm),"1",(bAfter?"2":"1"));						
			}
		});
		jrep7.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				iShopNm=ShopNum.ShowOne(-1);				
				if (iShopNm==-1) return;							
				
				frm.vSaveTitle();
				// jrep7 and jrep77 share calccard and differ only in variant "1" versus "2".
				new myBrowser(frm,"doc/trade/calccard","&doc="+String.valueOf(iddesk)+":1",String.valueOf(iShopNm),"1",(bAfter?"2":"1"));						
			}
		});
		jrep77.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				iShopNm=ShopNum.ShowOne(-1);			
				if (iShopNm==-1) return;							
				
				frm.vSaveTitle();
				new myBrowser(frm,"doc/trade/calccard","&doc="+String.valueOf(iddesk)+":1",String.valueOf(iShopNm),"2",(bAfter?"2":"1"));						
			}
		});
		
		
		jrep24.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				iShopNm=ShopNum.ShowOne(-1);			
				if (iShopNm==-1) return;							
				
				frm.vSaveTitle();
				new myBrowser(frm,"doc/trade/instoremove","&doc="+String.valueOf(iddesk)+":1",String.valueOf(iShopNm),"1",(bAfter?"2":"1"));						
			}
		});

		

		this.add(jrep11);
		this.add(jrep12);
		this.add(jrep13);
		this.add(jrep14);
		this.add(jrep15);
		// Menu order differs from field numbering: jrep17 is added before jrep16 in both
		// constructors.
		this.add(jrep17);
		this.add(jrep16);
		
		// Adds only the slots created above, skipping the null entries of jrep3.
		for(int i1=0;i1<=10;i1++){
			if (conf.bCennic[i1]){
				this.add(jrep3[i1]);
			}
		}
		this.add(jrep4);

		this.add(jrep51);
		this.add(jrep52);
		this.add(jrep6);
		this.add(jrep61);
		this.add(jrep62);

		this.add(jrep71);
		this.add(jrep72);
		this.add(jrep73);
		this.add(jrep74);
		this.add(jrep75);

		this.add(jrep8);
		this.add(jrep9);
		this.add(jrep10);

		this.add(jrep7);
		this.add(jrep77);

		
		this.add(jrep24);
		// Any value other than "-1" lets redrowline show the type-based items; without this line
		// the first mode would open with every report hidden.
		icurinv="1";
		// Applies visibility for the initial type before the menu is first displayed.
		redrowline();
	}
	/**
	 * Second mode: the menu starts with no document, so only jrep0 shows until
	 * settype(String,int,String) supplies an id. Listeners read icurinv and iShopp when clicked
	 * and pass "0" last, with no shop prompt or vSaveTitle call. For example, after settype("57",
	 * 14, "2"), jrep8 opens myBrowser(frm, "doc/trade/factura", "&doc=57:1", "2", "1", "0").
	 */
	public myJPopupMenuReport(final frmMain frm,final frmInvoice frm2,final int iddesk){
		loadini=frm.loadini;
		conf=frm.localConf;
		jrep11.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new myBrowser(frm,"doc/trade/note","&doc="+String.valueOf(icurinv)+":1",iShopp,"1","0");				
			}
		});
		jrep12.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new myBrowser(frm,"doc/trade/note","&doc="+String.valueOf(icurinv)+":1",iShopp,"2","0");				
			}
		});
		jrep13.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new myBrowser(frm,"doc/trade/note","&doc="+String.valueOf(icurinv)+":1",iShopp,"3","0");				
			}
		});
		jrep14.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new myBrowser(frm,"doc/trade/note2","&doc="+String.valueOf(icurinv)+":1",iShopp,"1","0");				
			}
		});
		jrep15.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new myBrowser(frm,"doc/trade/note","&doc="+String.valueOf(icurinv)+":1",iShopp,"4","0");				
			}
		});
		jrep16.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new myBrowser(frm,"doc/trade/note3","&doc="+String.valueOf(icurinv)+":1",iShopp,"1","0");				
			}
		});
		jrep17.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new myBrowser(frm,"doc/trade/note4","&doc="+String.valueOf(icurinv)+":1",iShopp,"1","0");				
			}
		});		

		// Creates slots under the same bCennic condition as the first constructor; i is free to
		// use here because no parameter has that name.
		for(int i=0;i<=10;i++){
			if (conf.bCennic[i]){
				final int ii=i;
				jrep3[i]=new JMenuItem(conf.sCennic[i]);
				jrep3[i].addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						new myBrowser(frm,"doc/trade/cen","&doc="+String.valueOf(icurinv)+":1",iShopp,String.valueOf(ii),"0");					
					}
				});
			}
		}
		jrep4.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new myBrowser(frm,"doc/trade/revaluationact","&doc="+String.valueOf(icurinv)+":1",iShopp,"1","0");					
			}
		});
		jrep51.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new myBrowser(frm,"doc/trade/noteinside","&doc="+String.valueOf(icurinv)+":1",iShopp,"1","0");				
			}
		});
		jrep52.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new myBrowser(frm,"doc/trade/noteinside","&doc="+String.valueOf(icurinv)+":1",iShopp,"2","0");				
			}
		});
		jrep6.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new myBrowser(frm,"doc/trade/rejectionreport","&doc="+String.valueOf(icurinv)+":1",iShopp,"1","0");				
			}
		});
		jrep61.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new myBrowser(frm,"doc/trade/rejectionreport","&doc="+String.valueOf(icurinv)+":1",iShopp,"2","0");				
			}
		});
		jrep62.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new myBrowser(frm,"doc/trade/rejectionreport","&doc="+String.valueOf(icurinv)+":1",iShopp,"3","0");				
			}
		});
		jrep71.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new myBrowser(frm,"doc/trade/inv","&doc="+String.valueOf(icurinv)+":1",iShopp,"1","0");				
			}
		});
		jrep72.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new myBrowser(frm,"doc/trade/inv","&doc="+String.valueOf(icurinv)+":1",iShopp,"2","0");
			}
		});
		jrep73.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new myBrowser(frm,"doc/trade/invkz","&doc="+String.valueOf(icurinv)+":1",iShopp,"1","0");				
			}
		});
		jrep74.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new myBrowser(frm,"doc/trade/inv","&doc="+String.valueOf(icurinv)+":1",iShopp,"3","0");				
			}
		});
		jrep75.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new myBrowser(frm,"doc/trade/inv","&doc="+String.valueOf(icurinv)+":1",iShopp,"4","0");				
			}
		});

		jrep8.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new myBrowser(frm,"doc/trade/factura","&doc="+String.valueOf(icurinv)+":1",iShopp,"1","0");				
			}
		});
		jrep9.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new myBrowser(frm,"doc/trade/waybill","&doc="+String.valueOf(icurinv)+":1",iShopp,"1","0");								
			}
		});
		jrep10.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new myBrowser(frm,"doc/trade/remixact","&doc="+String.valueOf(icurinv)+":1",iShopp,"1","0");								
			}
		});
		jrep7.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new myBrowser(frm,"doc/trade/calccard","&doc="+String.valueOf(icurinv)+":1",iShopp,"1","0");								
			}
		});
		jrep77.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new myBrowser(frm,"doc/trade/calccard","&doc="+String.valueOf(icurinv)+":1",iShopp,"2","0");								
			}
		});
		jrep24.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new myBrowser(frm,"doc/trade/instoremove","&doc="+String.valueOf(icurinv)+":1",iShopp,"1","0");								
			}
		});		

		// jrep0 is added first only in this mode, so the placeholder sits at the top of the menu.
		this.add(jrep0);

		this.add(jrep11);
		this.add(jrep12);
		this.add(jrep13);
		this.add(jrep14);
		this.add(jrep15);
		
		this.add(jrep17);
		this.add(jrep16);

		
		for(int i=0;i<=10;i++){
			if (conf.bCennic[i]){
				this.add(jrep3[i]);
			}
		}
		this.add(jrep4);

		this.add(jrep51);
		this.add(jrep52);
		this.add(jrep6);
		this.add(jrep61);
		this.add(jrep62);
		this.add(jrep71);
		this.add(jrep72);
		this.add(jrep73);
		this.add(jrep74);
		this.add(jrep75);
		this.add(jrep8);
		this.add(jrep9);
		this.add(jrep10);
		this.add(jrep7);
		this.add(jrep77);

		
		this.add(jrep24);
		// icurinv is still "-1" here, so this call shows only jrep0, and the default icurtype of 0
		// is not used as an index.
		redrowline();
	}
	/**
	 * For the first mode: changes the type and the bAfter flag, then refreshes visibility. icurinv
	 * keeps its current value, which the first constructor has already set to something other than
	 * "-1".
	 */
	public void settype(int i,boolean b){
		icurtype=i;
		bAfter=b;
		redrowline();
	}
	/**
	 * For the second mode: sets document id, type and shop string together, then refreshes.
	 * Passing "-1" as inv returns the menu to the placeholder state; any other inv requires i to
	 * be within 0 to 25.
	 */
	public void settype(String inv,int i,String s){
		icurinv=inv;
		icurtype=i;
		iShopp=s;
		redrowline();
	}
	/**
	 * Recomputes the visibility of every item from icurinv, icurtype, the bvis tables and loadini,
	 * so it must run after any of these change; both constructors and both settype methods call it
	 * last.
	 */
	public void redrowline(){
		// "-1" means no invoice is selected
		if ("-1".equals(icurinv)){
			jrep0.setVisible(true);
			
			jrep11.setVisible(false);
			jrep12.setVisible(false);
			jrep13.setVisible(false);
			jrep14.setVisible(false);
			jrep15.setVisible(false);
			jrep16.setVisible(false);			
			jrep17.setVisible(false);
			
			
			// Touches only slots created in the constructor, since the others are null.
			for(int i=0;i<=10;i++){
				if (conf.bCennic[i]){
					jrep3[i].setVisible(false);
				}
			}
			jrep4.setVisible(false);
			
			jrep51.setVisible(false);
			jrep52.setVisible(false);
			jrep6.setVisible(false);
			jrep61.setVisible(false);
			jrep62.setVisible(false);
			jrep71.setVisible(false);
			jrep72.setVisible(false);
			jrep73.setVisible(false);
			jrep74.setVisible(false);
			jrep75.setVisible(false);
			
			jrep8.setVisible(false);
			jrep9.setVisible(false);
			jrep10.setVisible(false);
			jrep7.setVisible(false);
			jrep77.setVisible(false);
			
			jrep24.setVisible(false);
		}else{
			// Once a document is set, an item shows only when its table entry for icurtype is true
			// and its loadini check under "report" returns true. With every flag true, icurtype 16
			// shows jrep11, jrep12, jrep13, jrep15, the price labels, jrep6, jrep61, jrep62 and
			// jrep71 to jrep75. jrep4 stays hidden because bvis4[16] is false.
			jrep0.setVisible(false);
			
			// Keys node1 to node7 follow the jrep11 to jrep17 numbering, not the menu order, where
			// jrep17 precedes jrep16.
			jrep11.setVisible(bvis11[icurtype]&&loadini.getProperty("report", "node1", true));
			jrep12.setVisible(bvis12[icurtype]&&loadini.getProperty("report", "node2", true));
			jrep13.setVisible(bvis13[icurtype]&&loadini.getProperty("report", "node3", true));
			jrep14.setVisible(bvis14[icurtype]&&loadini.getProperty("report", "node4", true));
			jrep15.setVisible(bvis15[icurtype]&&loadini.getProperty("report", "node5", true));
			jrep16.setVisible(bvis16[icurtype]&&loadini.getProperty("report", "node6", true));
			jrep17.setVisible(bvis17[icurtype]&&loadini.getProperty("report", "node7", true));			
			
			
			for(int i=0;i<=10;i++){
				if (conf.bCennic[i]){
					// Every price-label item uses the same table entry and the same "cen" key, so
					// they appear or vanish together.
					jrep3[i].setVisible(bvis3[icurtype]&&loadini.getProperty("report", "cen", true));
				}
			}
			jrep4.setVisible(bvis4[icurtype]&&loadini.getProperty("report", "repr1", true));

			
			// The TORG-13, TORG-16 and inventory items each have their own key, so one can be
			// switched off in loadini while its table entry stays true.
			jrep51.setVisible(bvis51[icurtype]&&loadini.getProperty("report", "tor131", true));
			jrep52.setVisible(bvis52[icurtype]&&loadini.getProperty("report", "tor132", true));
			jrep6.setVisible(bvis6[icurtype]&&loadini.getProperty("report", "tor161", true));
			jrep61.setVisible(bvis61[icurtype]&&loadini.getProperty("report", "tor162", true));
			jrep62.setVisible(bvis62[icurtype]&&loadini.getProperty("report", "tor163", true));
			jrep71.setVisible(bvis71[icurtype]&&loadini.getProperty("report", "in1", true));
			jrep72.setVisible(bvis72[icurtype]&&loadini.getProperty("report", "in2", true));
			jrep73.setVisible(bvis73[icurtype]&&loadini.getProperty("report", "in3", true));
			jrep74.setVisible(bvis74[icurtype]&&loadini.getProperty("report", "in4", true));
			jrep75.setVisible(bvis75[icurtype]&&loadini.getProperty("report", "in5", true));
		
			
			jrep8.setVisible(bvis8[icurtype]&&loadini.getProperty("report", "sf1", true));
			jrep9.setVisible(bvis9[icurtype]&&loadini.getProperty("report", "tov1", true));
			jrep10.setVisible(bvis10[icurtype]&&loadini.getProperty("report", "remix1", true));
			jrep7.setVisible(bvis7[icurtype]&&loadini.getProperty("report", "calccard", true));
			jrep77.setVisible(bvis77[icurtype]&&loadini.getProperty("report", "calccard2", true));

			
			// bvis24 is true only for type 24, so this item can show for that type alone, and only
			// when the "instoremove" check also returns true.
			jrep24.setVisible(bvis24[icurtype]&&loadini.getProperty("report", "instoremove", true));
			
		}
	}
}
