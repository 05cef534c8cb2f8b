package com.selbetor.AdminGoods.Main;

class ButtonRenderer_instore extends ButtonRenderer {
}
