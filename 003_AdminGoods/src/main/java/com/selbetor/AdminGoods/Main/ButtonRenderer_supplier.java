package com.selbetor.AdminGoods.Main;

class ButtonRenderer_supplier extends ButtonRenderer {
}
