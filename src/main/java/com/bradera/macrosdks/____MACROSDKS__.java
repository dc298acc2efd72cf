package com.bradera.macrosdks;

import com.bradera.macro.____MACRO__;

/**
 * FILE inherited from DEFAULT ____MACROSDKS__
 */
// 
// Class that contain many definitions to switch certain features either 'on' or 'off'
// , useful when we do many changes on many editors
//
public class ____MACROSDKS__ extends ____MACRO__
{
}
