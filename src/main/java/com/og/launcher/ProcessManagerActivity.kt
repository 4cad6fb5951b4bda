/*
 * Shows the running app processes reported by ProcessManager in a one-column list and lets the
 * user stop one app or every listed app. Each load or stop calls ProcessManager on the IO
 * dispatcher inside lifecycleScope, so the work is tied to the activity's lifecycle, then switches
 * to Main to hand the resulting list to the adapter. currentProcessList keeps the last list shown,
 * and the stop-all button reads it to collect package names.
 */
package com.og.launcher

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.og.launcher.internal.process.ProcessManager
import com.og.launcher.ui.process.CloseBtnListener
import com.og.launcher.ui.process.Process
import com.og.launcher.ui.process.ProcessAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ProcessManagerActivity : AppCompatActivity(), CloseBtnListener {

    private lateinit var manager: ProcessManager
    private lateinit var adapter: ProcessAdapter
    /**
     * Last non-null list given to the adapter; it stays null until the first load returns a list,
     * so stop-all does nothing before then.
     */
    private var currentProcessList: List<Process>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.process_manager)

        val pm = packageManager
        val selfPackageName = packageName
        manager = ProcessManager(pm, selfPackageName)

        val recyclerView: RecyclerView = findViewById(R.id.rv2)
        recyclerView.layoutManager = GridLayoutManager(this, 1)
        adapter = ProcessAdapter(this, pm, this, false)
        recyclerView.adapter = adapter

        // stop all button.
        val btStop = findViewById<Button>(R.id.close_all_button)
        btStop.setOnClickListener {
            stopAllApp()
        }

        initProcessList()
    }

    /**
     * A null result is ignored, leaving both the stored list and the adapter's rows as they were.
     */
    private fun updateProcessList(pl: List<Process>?) {
        if (pl == null) {
            return
        }
        currentProcessList = pl
        adapter.setItemList(pl)
    }

    private fun initProcessList() {
        lifecycleScope.launch (Dispatchers.IO) {
            val pl = manager.getAppProcessList(true)
            withContext(Dispatchers.Main) {
                updateProcessList(pl)
            }
        }
    }

    private fun stopAllApp() {
        // Package names are collected on the main thread before the IO work starts; for example,
        // three listed processes give three names sent in one call.
        val pl = currentProcessList ?: return
        // get package names.
        val packageNameList = arrayListOf<String>()
        for (index in pl.indices) {
            packageNameList.add(pl[index].packageName)
        }
        lifecycleScope.launch (Dispatchers.IO) {
            val nl = manager.stopAppsAndGetProcessList(true, packageNameList)
            withContext(Dispatchers.Main) {
                updateProcessList(nl)
            }
        }
    }

    /**
     * Stops only the tapped package, then shows the list that ProcessManager returns.
     */
    override fun onCloseButtonClick(v: View, packageName: String) {
        lifecycleScope.launch (Dispatchers.IO) {
            val nl = manager.stopAppsAndGetProcessList(true, listOf(packageName))
            withContext(Dispatchers.Main) {
                updateProcessList(nl)
            }
        }
    }
}
