/*
 * Holds application-wide display settings as static fields: a version string, the title, phone and
 * company texts for the startup logo, and icons loaded from images bundled under the package's
 * resource folder. Each icon is built once, when the class is first initialized, so every reader
 * shares the same instances.
 */
package com.selbetor.AdminShop;

import javax.swing.ImageIcon;

public class Config {
  
  /**
   * These fields are not final, so any assignment changes the value seen by every reader.
   */
  public static String version = "5.5.3";  
        
  public static String logo_title = "Администратор магазина. Общая настройка.";
  public static String logo_phone = "+7(000) 000-00-00";
  public static String logo_firm = "АО \"Образец\"";
  /**
   * Each image is looked up through the class loader by an absolute path. If an image is absent,
   * getResource yields null and the icon constructor fails, which aborts initialization of the
   * whole class.
   */
  public static ImageIcon logo_file = new ImageIcon(
            Config.class.getResource("/com/selbetor/AdminShop/resource/start_logo.png"));
  public static ImageIcon icon_user= new ImageIcon(
            Config.class.getResource("/com/selbetor/AdminShop/resource/user.png"));
  public static ImageIcon icon_group = new ImageIcon(
            Config.class.getResource("/com/selbetor/AdminShop/resource/group.png"));
  public static ImageIcon icon_comp = new ImageIcon(
            Config.class.getResource("/com/selbetor/AdminShop/resource/comp.png"));
  public static ImageIcon icon_add_user = new ImageIcon(
            Config.class.getResource("/com/selbetor/AdminShop/resource/add_user.png"));
  public static ImageIcon icon_edit_user = new ImageIcon(
            Config.class.getResource("/com/selbetor/AdminShop/resource/edit_user.png"));
  public static ImageIcon icon_del_user = new ImageIcon(
            Config.class.getResource("/com/selbetor/AdminShop/resource/delete_user.png"));
  public static ImageIcon icon_pass_user = new ImageIcon(
            Config.class.getResource("/com/selbetor/AdminShop/resource/change_pass.png"));
  public static ImageIcon icon_ok = new ImageIcon(
            Config.class.getResource("/com/selbetor/AdminShop/resource/ok.png"));
  public static ImageIcon icon_cancel = new ImageIcon(
            Config.class.getResource("/com/selbetor/AdminShop/resource/cancel.png"));
  public static ImageIcon icon_add= new ImageIcon(
            Config.class.getResource("/com/selbetor/AdminShop/resource/add.png"));
  public static ImageIcon icon_edit= new ImageIcon(
            Config.class.getResource("/com/selbetor/AdminShop/resource/edit.png"));
  public static ImageIcon icon_remove= new ImageIcon(
            Config.class.getResource("/com/selbetor/AdminShop/resource/remove.png"));
  
}
