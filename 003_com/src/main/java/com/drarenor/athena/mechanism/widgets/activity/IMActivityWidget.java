package com.drarenor.athena.mechanism.widgets.activity;


public interface IMActivityWidget {
}
