package com.soltato.reader.adapter;

/**********************************************/
/* Callbacks for the primary and secondary    */
/* actions of a list item                     */
/**********************************************/
public interface ItemActionListener
{
    /**
     * position is the adapter index the row had at its last bind.
     */
    void onPrimaryAction( int position );

    void onSecondaryAction( int position );
}
