package com.selbetor.AdminGoods.Main;
import java.awt.GridLayout;
import java.awt.Window;
import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class frmListPrice extends JFrame {


    private String getAZSList(frmLogo obLogoA,Window obWin)
    {
        String sAZS;
         if(obLogoA.localConf.bConf[79].equals("2"))
        {
            ButtonGroup azsGroup = new ButtonGroup();
            JRadioButton radioOne = new JRadioButton("Выбранные АЗС");
            JRadioButton radioMoltyple = new JRadioButton("Выбранные группы АЗС");
            
            azsGroup.add(radioOne);
	    azsGroup.add(radioMoltyple);
           
            JPanel inflateControlPanelOne = new JPanel();
	    inflateControlPanelOne.setLayout(new GridLayout(2, 1));
	    inflateControlPanelOne.add(radioOne);
	    inflateControlPanelOne.add(radioMoltyple);
   
            
            radioOne.setSelected(true);
        
            int selection = JOptionPane.showConfirmDialog(null,inflateControlPanelOne,"Изменение АЗС поставщика", JOptionPane.YES_NO_OPTION);
            if(selection == JOptionPane.OK_OPTION)
                if (radioOne.isSelected())         
                {
                    frmShopNum obShopNum=new frmShopNum(obLogoA,obWin,false,false);
                    sAZS=obShopNum.Show(-1);                                            
                }
                else if (radioMoltyple.isSelected())  
                    {
                        frmShopNum obShopNum=new frmShopNum(obLogoA,obWin,true,false);
                        sAZS=obShopNum.ShowGroup(-1);
                    }
                    else return null;
            
            else return null; 
           
        }
            else
        {
            frmShopNum obShopNum=new frmShopNum(obLogoA,obWin,false,false);
            sAZS=obShopNum.Show(-1);
        }
         return sAZS;
    }
    
  
    

}
