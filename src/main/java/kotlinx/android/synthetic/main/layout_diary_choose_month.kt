package kotlinx.android.synthetic.main.layout_diary_choose_month.view

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.solnevik.icloser.R

val View.rv_years: RecyclerView get() = findViewById(R.id.rv_years)
val View.rv_months: RecyclerView get() = findViewById(R.id.rv_months)
val View.layout_choose: View get() = findViewById(R.id.layout_choose)
