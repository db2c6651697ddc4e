/*
 * Shows one store item: the HashMap in the vo_item extra goes to an ItemDetailFragment placed in
 * store_item_layout. A tr_type of 8 or 11 only shows a toast and leaves the layout empty.
 */
package com.tnkfactory.ad.cpp.scene.store

import android.annotation.SuppressLint
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentTransaction
import com.tnkfactory.tnksoft.R
import app.store.ItemDetailFragment

class StoreItemActivity : AppCompatActivity() {
    /**
     * Read lazily on first use; a missing extra or a value of another type throws at the cast.
     */
    val voItem : HashMap<String, Any> by lazy {@Suppress("UNCHECKED_CAST") intent.getSerializableExtra("vo_item") as HashMap<String, Any>}

    @SuppressLint("CommitTransaction")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.com_tnk_cpp_store_item_layout)

        // tr_type must be an Int in the map, or this cast throws.
        val type : Int = voItem["tr_type"] as Int
        if (type == 8 || type == 11) {
            Toast.makeText(this, "지원되지 않는 타입의 상품입니다.", Toast.LENGTH_SHORT).show()
        } else {
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.store_item_layout, ItemDetailFragment.create(voItem), "STORE_ITEM_DETAIL_FRAGMENT")
                .setTransition(FragmentTransaction.TRANSIT_NONE)
                .commit()
        }
    }
}
