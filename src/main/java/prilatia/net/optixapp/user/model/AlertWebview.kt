package prilatia.net.optixapp.user.model

import com.google.gson.annotations.Expose

class AlertWebview(
        @Expose val url: String,
        @Expose val title: String
)
