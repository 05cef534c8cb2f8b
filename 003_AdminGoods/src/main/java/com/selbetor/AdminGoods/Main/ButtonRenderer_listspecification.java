package com.selbetor.AdminGoods.Main;

class ButtonRenderer_listspecification extends ButtonRenderer {
}
